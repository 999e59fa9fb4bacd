/*
 * Gson wrapper whose "response" array becomes suggestion strings; getContent returns null when
 * Gson leaves it unset.
 */
package sakh.com.start.search.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class SearchSuggestionResponse extends BaseResponse {

	@SerializedName("response")
	private ArrayList<String> mSuggestions;

	@Override
	public ArrayList<String> getContent() {
		return mSuggestions;
	}
}
