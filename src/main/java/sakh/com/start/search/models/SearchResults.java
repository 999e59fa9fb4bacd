/*
 * Gson model of one page of search results: the current page, the total page count, a corrected
 * query string and the result items as StartListItem objects.
 */
package sakh.com.start.search.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.start.models.StartListItem;

public class SearchResults {

	@SerializedName("current_page")
	private int mCurrentPage;
	@SerializedName("total_pages")
	private int mTotalPages;
	@SerializedName("corrected_query")
	private String mCorrectedQuery;

	/**
	 * Final and created empty, so getSearchResults returns one list object that is never null and
	 * stays empty when the JSON has no results.
	 */
	@SerializedName("results")
	private final ArrayList<StartListItem> mSearchResults = new ArrayList<>();

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getTotalPages() {
		return mTotalPages;
	}

	public ArrayList<StartListItem> getSearchResults() {
		return mSearchResults;
	}

	public String getCorrectedQuery() {
		return mCorrectedQuery;
	}
}
