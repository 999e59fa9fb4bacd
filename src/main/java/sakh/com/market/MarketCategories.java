/*
 * Wraps the JSON "categories" array as a list of MarketCategory entries, which stays null when the
 * key is absent.
 */
package sakh.com.market;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MarketCategories {

    @SerializedName("categories")
    private ArrayList<MarketCategory> mMarketCategoryList;

    public ArrayList<MarketCategory> getMarketCategoryList() {
        return mMarketCategoryList;
    }
}
