package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

/**
 * The "content" object of a market list reply: one page of ads, the server's total, the filters
 * the server applied and the omonims (sellers matching the query) shown above the first page.
 */
public class MarketListItems {

    @SerializedName("ads")
    private ArrayList<MarketListItem> mAds;

    @SerializedName("count")
    private int mCount;

    @SerializedName("filters")
    private ArrayList<SearchFilter> mFilters;

    @SerializedName("omonims")
    private ArrayList<MarketOmonim> mOmonims;

    public ArrayList<MarketListItem> getList() {
        return mAds;
    }

    public int getListTotalCount() {
        return mCount;
    }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }

    public ArrayList<MarketOmonim> getOmonims() {
        return mOmonims;
    }
}
