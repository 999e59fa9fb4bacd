/*
 * Read-only header model filled by Gson. It carries the subscribe state and count, the
 * subscription path, the main button and the share data for the screen to read.
 */
package sakh.com.market.sellers.business.models;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.ShareData;

/**
 * The header of a business seller's profile.
 */
public class Profile {

    @SerializedName("name")
    private String mName;

    @SerializedName("logo")
    private String mLogoUrl;

    @SerializedName("city")
    private String mCity;

    /**
     * dateCreation is kept as the server's text; no date parsing happens here.
     */
    @SerializedName("dateCreation")
    private String mDateCreation;

    /**
     * The count and the subscribed flag fall back to 0 and false when the reply omits them.
     */
    @SerializedName("subscribersCount")
    private int mSubscribersCount;

    @SerializedName("isSubscribed")
    private boolean mIsSubscribed;

    /**
     * The filter path sent to the subscribe request.
     */
    @SerializedName("subscriptionPath")
    private String mSubscriptionPath;

    /**
     * Starts as an empty ActionButton, so getActionButton is non-null unless the reply sends an
     * explicit null; its own fields may still be null.
     */
    @SerializedName("actionButton")
    private ActionButton mActionButton = new ActionButton();

    /**
     * sharing has no default, so getShareData is null when the reply leaves it out.
     */
    @SerializedName("sharing")
    private ShareData mShareData;

    public String getName() {
        return mName;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getCity() {
        return mCity;
    }

    public String getDateCreation() {
        return mDateCreation;
    }

    public int getSubscribersCount() {
        return mSubscribersCount;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    public String getSubscriptionPath() {
        return mSubscriptionPath;
    }

    public ActionButton getActionButton() {
        return mActionButton;
    }

    public ShareData getShareData() {
        return mShareData;
    }

    /**
     * The header's main button; for Call the value is the phone number.
     */
    public static class ActionButton {

        /**
         * Call is the only action, so Gson leaves getAction null for any other action string.
         */
        public enum Action {
            @SerializedName("call") Call
        }

        @SerializedName("title")
        private String mTitle;

        @SerializedName("action")
        private Action mAction;

        @SerializedName("value")
        private String mValue;

        public String getTitle() {
            return mTitle;
        }

        public Action getAction() {
            return mAction;
        }

        public String getValue() {
            return mValue;
        }
    }
}
