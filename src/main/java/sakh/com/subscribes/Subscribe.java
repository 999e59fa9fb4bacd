/*
 * Gson model of one saved subscription: id, title, list URL and search filters, each null unless
 * set by the JSON. SubscribesFragment shows the title, deletes by id and opens the URL.
 */
package sakh.com.subscribes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class Subscribe {

	@SerializedName("sub_id")
	private String mSubscribeId = null;
	@SerializedName("title")
	private String mTitle = null;
	@SerializedName("url")
	private String mUrl = null;
	@SerializedName("filters")
	private ArrayList<SearchFilter> mFilters = null;

	public String getId() {
		return mSubscribeId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	public ArrayList<SearchFilter> getFilters() {
		return mFilters;
	}
}
