/*
 * Holds one section of estate ads parsed from JSON. Gson fills the title, the expandable flag and
 * its text, the layout for the items and the search filters from the keys named in the
 * annotations. The items and section type come from the base class, and the getters only return
 * the stored fields.
 */
package sakh.com.estate.sections;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.estate.ads_list.EstateListItem;
import sakh.com.search.SearchFilter;

public class EstateAdsSection extends EstateSection<EstateListItem> {
    @SerializedName("title")
    private String title;

    @SerializedName("expandable")
    private boolean expandable;

    @SerializedName("expandableText")
    private String expandableText;

    /**
     * Stays null when the JSON omits this key or sends a string that matches none of the enum's
     * serialized names.
     */
    @SerializedName("itemsViewType")
    private EstateSectionViewType itemsViewType;

    @SerializedName("filters")
    private ArrayList<SearchFilter> mFilters;

    public String getTitle() {
        return title;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public String getExpandableText() {
        return expandableText;
    }

    public EstateSectionViewType getItemsViewType() {
        return itemsViewType;
    }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
