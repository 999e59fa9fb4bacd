/*
 * Holds one contact entry, such as a phone, address, email or web link, as a serializable value
 * that Gson fills from the JSON keys named in @SerializedName. The code constructors set only the
 * text, type and WhatsApp flag, leaving coordinates, distance, references and the number to call
 * at their defaults. Only the map reference can change after construction, through its setter.
 */
package sakh.com.main;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Contact implements Serializable {
    public enum IconType {
        /**
         * Gson maps the JSON string online-shop to this constant; the other constants match their
         * own names.
         */
        @SerializedName("online-shop")
        OnlineShop, Instagram,
        Default
    }

    public enum ContactType implements Serializable {
        Phone, Address, Email, Web
    }

    @SerializedName("iconType")
    private final IconType mIconType = IconType.Default;

    @SerializedName("contact")
    private String mContact;

    @SerializedName("ref")
    private String mReference;

    @SerializedName("type")
    private ContactType mContactType;

    /**
     * Coordinates stay 0 when the JSON lacks them or the object comes from a code constructor.
     */
    @SerializedName("latitude")
    private float mLatitude;
    @SerializedName("longitude")
    private float mLongitude;

    @SerializedName("distance")
    private String mDistance;

    @SerializedName("mapReference")
    private String mMapReference;

    @SerializedName("isWhatsApp")
    private boolean mIsWhatsApp;

    @SerializedName("numberToCall")
    private String mNumberToCall;

    public Contact() {
    }

    public Contact(String contact, ContactType contactType) {
        // Delegates with the WhatsApp flag set to false.
        this(contact, contactType, false);
    }

    public Contact(String contact, ContactType contactType, boolean isWhatsApp) {
        mContact = contact;
        mContactType = contactType;
        mIsWhatsApp = isWhatsApp;
    }

    public String getContact() {
        return mContact;
    }

    public String getReference() {
        return mReference;
    }

    public ContactType getContactType() {
        return mContactType;
    }

    public IconType getIconType() {
        return mIconType;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public String getDistance() {
        return mDistance;
    }

    public String getMapReference() {
        return mMapReference;
    }

    public void setMapReference(String reference) {
        mMapReference = reference;
    }

    public boolean isWhatsApp() {
        return mIsWhatsApp;
    }

    public String getNumberToCall() {
        return mNumberToCall;
    }
}
