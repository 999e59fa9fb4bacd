/*
 * Gson model of one search source: a source key, a display title and an isSelected flag, all read
 * from JSON and exposed through getters.
 */
package sakh.com.start.search.models;

import com.google.gson.annotations.SerializedName;

public class SearchSource {

	@SerializedName("source")
	private String mSource;

	@SerializedName("title")
	private String mTitle;

	@SerializedName("isSelected")
	private boolean mIsSelected;

	public String getSource() {
		return mSource;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean isSelected() {
		return mIsSelected;
	}
}
