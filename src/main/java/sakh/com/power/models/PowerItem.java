package sakh.com.power.models;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

/**
 * One outage entry; its text is HTML.
 */
public class PowerItem extends ItemWithAdvert {
    @SerializedName("text")
    private String mText;

    public String getText() {
        return mText;
    }
}
