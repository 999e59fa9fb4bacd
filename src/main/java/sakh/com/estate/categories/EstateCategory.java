/*
 * Gson model for one estate category: its name and the subcategory list from the sub key, which is
 * null when that key is missing.
 */
package sakh.com.estate.categories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EstateCategory {
    @SerializedName("name")
    private String mName = null;
    @SerializedName("sub")
    private ArrayList<EstateSubCategory> mSubCategories = null;

    public ArrayList<EstateSubCategory> getSubCategories() {
        return mSubCategories;
    }

    public String getName() {
        return mName;
    }
}
