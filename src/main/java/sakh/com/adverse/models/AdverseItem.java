/*
 * One titled group of adverts, read by Gson from a title and an items array; AdverseListAdapter
 * shows the title and one link per entry.
 */
package sakh.com.adverse.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdverseItem {
    @SerializedName("title")
    private String mTitle;

    @SerializedName("items")
    private ArrayList<AdverseData> mItems;

    public String getTitle() {
        return mTitle;
    }

    public ArrayList<AdverseData> getItems() {
        return mItems;
    }
}
