/*
 * Base of every start-page list entry. Its type and title are filled from JSON, and subclasses may
 * also set the type themselves through setType.
 */
package sakh.com.start.models;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public abstract class StartListItem extends ItemWithAdvert {

    /**
     * Gson matches the enum constant name, so a "type" value that matches no constant leaves mType
     * null.
     */
    @SerializedName("type")
    protected ListItemType mType;

    @SerializedName("title")
    private String mTitle;

    public ListItemType getType() {
        return mType;
    }

    protected void setType(ListItemType type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }
}
