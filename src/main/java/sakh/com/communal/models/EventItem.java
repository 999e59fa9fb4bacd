/*
 * Gson model of one event card, with the image, category, title and text JSON keys. The list
 * adapter renders text as HTML and hides it when empty. Extending ItemWithAdvert lets it sit in
 * the advert-aware list.
 */
package sakh.com.communal.models;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class EventItem extends ItemWithAdvert {
    @SerializedName("image")
    private String mImage;
    @SerializedName("category")
    private String mCategory;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("text")
    private String mText;

    public String getImage() {
        return mImage;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}
