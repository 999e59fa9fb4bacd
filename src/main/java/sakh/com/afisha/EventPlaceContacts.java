/*
 * Holds a venue's title, address and phone text as read by Gson; the address starts as an empty
 * string, so a missing key still leaves text.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

public class EventPlaceContacts {

    @SuppressWarnings("unused")
    @SerializedName("title")
    private String mName;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("phone")
    private String mPhones;

    public EventPlaceContacts() {
        mAddress = "";
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhones() {
        return mPhones;
    }

    public String getName() {
        return mName;
    }
}
