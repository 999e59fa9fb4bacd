/*
 * Gson model for one page of estate ads, plus the total count and the filters sent with it.
 */
package sakh.com.estate.ads_list;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class EstateListItems {
    @SerializedName("ads")
    private ArrayList<EstateListItem> mAds;
    @SerializedName("count")
    private int mCount;
    @SerializedName("filters")
    private ArrayList<SearchFilter> mFilters;

    public ArrayList<EstateListItem> getList() {
        return mAds;
    }

    /**
     * Returns the size of the loaded page, or 0 when ads is absent; getListTotalCount instead
     * returns the JSON count.
     */
    public int getCount() {
        return mAds != null ? mAds.size() : 0;
    }

    public int getListTotalCount() {
        return mCount;
    }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
