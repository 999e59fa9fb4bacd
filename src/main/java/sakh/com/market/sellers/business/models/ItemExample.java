/*
 * Gson fills every field from one portfolio entry. There are no setters, and no field has a
 * default, so missing fields stay null.
 */
package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.Item;

/**
 * One portfolio example of a business seller; the description is HTML.
 */
public class ItemExample extends Item {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    /**
     * The price is kept as text, so any formatting comes from the server.
     */
    @SerializedName("price")
    private String mPrice;

    @SerializedName("images_url")
    private ArrayList<String> mImagesUrls;

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    /**
     * Returns the stored list itself, which is null when images_url is absent.
     */
    public ArrayList<String> getImagesUrls() {
        return mImagesUrls;
    }
}
