/*
 * Holds one business entry as Gson fills it from the JSON keys path, name, url, legalName,
 * description and address. Every value is a string that stays null when its key is absent, and
 * each is read through a plain getter.
 */
package sakh.com.start.models.business;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemBusiness extends StartListItem {

    @SerializedName("path")
    private String mPath;

    @SerializedName("name")
    private String mName;

    @SerializedName("url")
    private String mUrl;

    /**
     * This key is camelCase, unlike the snake_case keys the other items use.
     */
    @SerializedName("legalName")
    private String mLegalName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("address")
    private String mAddress;

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getLegalName() {
        return mLegalName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAddress() {
        return mAddress;
    }
}
