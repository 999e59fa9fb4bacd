package sakh.com.business;

import com.google.gson.annotations.SerializedName;

/**
 * Catalogue totals: how many companies and how many categories it holds.
 */
public class CompanyCounts {

    @SerializedName("count")
    private int mCount;

    @SerializedName("categories_count")
    private int mCategoriesCount;

    public int getCount() {
        return mCount;
    }

    public int getCategoriesCount() {
        return mCategoriesCount;
    }
}
