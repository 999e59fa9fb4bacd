/*
 * Gson model for one subcategory: its id, its name, its total and new ad counts, and the search
 * filters passed on when it is opened.
 */
package sakh.com.estate.categories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class EstateSubCategory {
    @SerializedName("id")
    private String mId = null;
    @SerializedName("name")
    private String mName = null;
    /**
     * Both counts default to 0 when the JSON omits them, and a zero newCount hides the +N label in
     * the list.
     */
    @SerializedName("count")
    private int mCount = 0;
    @SerializedName("newCount")
    private int mNewCount = 0;
    @SerializedName("filters")
    private ArrayList<SearchFilter> mFilters;

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public int getCount() { return mCount; }

    public int getNewCount() { return mNewCount; }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
