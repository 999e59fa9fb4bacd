/*
 * Gson wrapper whose "response" object becomes a SearchResults page, returned by getContent.
 */
package sakh.com.start.search.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.start.search.models.SearchResults;

public class SearchResultResponse extends BaseResponse {

	@SerializedName("response")
	private SearchResults mSearchResults;

	@Override
	public SearchResults getContent() {
		return mSearchResults;
	}
}
