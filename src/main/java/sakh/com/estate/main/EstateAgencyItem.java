/*
 * List item, inheriting from ItemWithAdvert, that carries the search filters parsed from the
 * filters key; getFilters returns null when that key is absent.
 */
package sakh.com.estate.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;
import sakh.com.search.SearchFilter;

public class EstateAgencyItem extends ItemWithAdvert {
    @SerializedName("filters")
    private ArrayList<SearchFilter> filters;

    public ArrayList<SearchFilter> getFilters() {
        return filters;
    }
}
