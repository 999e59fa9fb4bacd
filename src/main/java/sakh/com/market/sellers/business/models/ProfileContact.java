package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

/**
 * One contact of a business seller: the shown title and the value to dial or open.
 */
public class ProfileContact {

    public enum ContactType {
        @SerializedName("phone") Phone,
        @SerializedName("web") Web,
        @SerializedName("address") Address
    }

    @SerializedName("type")
    private ContactType mContactType = ContactType.Address;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("value")
    private String mValue;

    public ContactType getContactType() {
        return mContactType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }
}
