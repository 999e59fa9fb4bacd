/*
 * Represents one tab inside a start-page section, parsed by Gson. It holds a title, the layout
 * kind for its items, the items of type TabItemsType, and the text and params of an expandable
 * link. The selection flag is the only field with a setter and can be changed after parsing.
 */
package sakh.com.start.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemTabSection<TabItemsType> {

    /**
     * This field has no SerializedName and is matched only by its field name. It starts false and
     * records whether this tab is the selected one.
     */
    private boolean mIsSelected;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("item_view_type")
    private SectionListViewType mSectionListViewType;

    /**
     * This list is null if the JSON has no "items" key, since nothing initializes it.
     */
    @SerializedName("items")
    private ArrayList<TabItemsType> mItems;

    @SerializedName("expandable_text")
    private String mExpandableText;

    @SerializedName("expandable_params")
    private String mExpandableParams;

    public String getTitle() {
        return mTitle;
    }

    public SectionListViewType getSectionViewType() {
        return mSectionListViewType;
    }

    public ArrayList<TabItemsType> getItems() {
        return mItems;
    }

    public String getExpandableText() {
        return mExpandableText;
    }

    public String getExpandableParams() {
        return mExpandableParams;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
}
