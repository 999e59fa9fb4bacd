/*
 * Base for a start-page section, filled by Gson. Besides the inherited type and title, it carries
 * the layout kind, a list of items, optional tabs each holding their own items, and expandable
 * link text and params. Subclasses supply the fragment used as the section's root and the app
 * Section it belongs to.
 */
package sakh.com.start.models;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.Section;

/**
 * ItemsType types the section's direct items and TabsItemsType types the items inside each tab, so
 * the two can differ.
 */
public abstract class StartListItemSection<ItemsType, TabsItemsType> extends StartListItem {

    @SerializedName("item_view_type")
    private SectionListViewType mSectionListViewType;

    @SerializedName("items")
    private ArrayList<ItemsType> mItems;

    /**
     * This list is null when the JSON has no "tabs" key, since nothing initializes it.
     */
    @SerializedName("tabs")
    private ArrayList<ItemTabSection<TabsItemsType>> mTabs;

    @SerializedName("expandable_text")
    private String mExpandableText;

    @SerializedName("expandable_params")
    private String mExpandableParams;

    public SectionListViewType getSectionViewType() {
        return mSectionListViewType;
    }

    public String getExpandableText() {
        return mExpandableText;
    }

    public String getExpandableParams() {
        return mExpandableParams;
    }

    public ArrayList<ItemsType> getItems() {
        return mItems;
    }

    public ArrayList<ItemTabSection<TabsItemsType>> getTabs() {
        return mTabs;
    }

    public abstract Fragment getRootFragment();

    public abstract Section getSection();

}
