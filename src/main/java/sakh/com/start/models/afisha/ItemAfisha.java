/*
 * Holds one item of the afisha section as Gson fills it from the JSON keys id, event_type, age and
 * image_url. All four values are kept as raw strings and are read through plain getters.
 */
package sakh.com.start.models.afisha;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

public class ItemAfisha extends StartListItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("event_type")
    private String mEventType;

    @SerializedName("age")
    private String mAge;

    @SerializedName("image_url")
    private String mImageUrl;

    public String getId() {
        return mId;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getAge() {
        return mAge;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
