package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.Item;

/**
 * A block of a business profile's main page: a title, a short list of items and the text of the
 * link to the full list. BusinessProfileItemsDeserializer picks the subclass by "type".
 */
public abstract class Section extends Item {

    @SerializedName("type")
    private SectionType mType;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("viewType")
    private ListViewType mListViewType = ListViewType.List_Horizontal;

    @SerializedName("items")
    private ArrayList<ItemProduct> mItems = new ArrayList<>();

    @SerializedName("expandableText")
    private String mExpandableText;

    public SectionType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public ListViewType getSectionListViewType() {
        return mListViewType;
    }

    public ArrayList<ItemProduct> getItems() {
        return mItems;
    }

    public String getExpandableText() {
        return mExpandableText;
    }
}
