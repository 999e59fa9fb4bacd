/*
 * Gson wrapper whose "response" array becomes SearchSource items, returned by getContent.
 */
package sakh.com.start.search.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;
import sakh.com.start.search.models.SearchSource;

public class SearchSourcesResponse extends BaseResponse {

	/**
	 * Starts as an empty list, so getContent gives an empty list rather than null when Gson leaves
	 * the field unset.
	 */
	@SerializedName("response")
	private ArrayList<SearchSource> mSearchSourceResults = new ArrayList<>();

	@Override
	public ArrayList<SearchSource> getContent() {
		return mSearchSourceResults;
	}
}
