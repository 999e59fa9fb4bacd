package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of portfolio examples and the total count of them.
 */
public class ExamplesListItems {

    @SerializedName("items")
    private ArrayList<ItemExample> mItems = new ArrayList<>();

    @SerializedName("count")
    private int mCount;

    public ArrayList<ItemExample> getItems() {
        return mItems;
    }

    public int getCount() {
        return mCount;
    }
}
