/*
 * Generic base for estate sections. Gson reads the section type and the item list, and each
 * subclass sets the element class through its type argument.
 */
package sakh.com.estate.sections;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;

public abstract class EstateSection<ItemType> extends ItemWithAdvert {

    @SerializedName("type")
    private EstateSectionType type;

    @SerializedName("items")
    private ArrayList<ItemType> items;

    public EstateSectionType getType() {
        return type;
    }

    public ArrayList<ItemType> getItems() {
        return items;
    }
}
