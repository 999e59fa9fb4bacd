package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

/**
 * A server-defined action on the ad shown as a menu item. The url is relative to the legacy API
 * base and is requested after the user confirms confirmText.
 */
public class Action {
    @SerializedName("label")
    private String mLabel;
    @SerializedName("confirmText")
    private String mConfirmText;
    @SerializedName("url")
    private String mUrl;

    public String getLabel() {
        return mLabel;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    public String getUrl() {
        return mUrl;
    }
}
