/*
 * List item, inheriting from ItemWithAdvert, that carries a name and its search filters, parsed
 * from the name and filters keys; either getter returns null when its key is absent.
 */
package sakh.com.estate.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;
import sakh.com.search.SearchFilter;

public class EstateCategoryItem extends ItemWithAdvert {
    @SerializedName("name")
    private String name;
    @SerializedName("filters")
    private ArrayList<SearchFilter> mFilters;

    public String getName() {
        return name;
    }
    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
