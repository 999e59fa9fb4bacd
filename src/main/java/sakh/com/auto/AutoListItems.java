package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

/**
 * The "content" object of a car list reply: one page of ads, the server's total and the filters
 * the server applied (null when it sends none).
 */
public class AutoListItems {
    @SerializedName("ads")
    private ArrayList<AutoListItem> mAds;
    @SerializedName("count")
    private int mCount;
    @SerializedName("filters")
    private ArrayList<SearchFilter> mFilters;

    public ArrayList<AutoListItem> getList() {
        return mAds;
    }

    public int getListTotalCount() {
        return mCount;
    }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
