/*
 * Gson-mapped help entry with title, description, phone and url, which can also be passed through
 * a Parcel. The parcel constructor reads the four strings in the same order that writeToParcel
 * writes them, so a new field must go at the same position in both. CREATOR is how Android
 * rebuilds instances from a Parcel.
 */
package sakh.com.communal.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EventsHelpItem implements Parcelable {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("url")
    private String mUrl;

    /**
     * Leaves all four fields null until Gson fills them.
     */
    public EventsHelpItem() {}
    protected EventsHelpItem(Parcel source) {
        mTitle = source.readString();
        mDescription = source.readString();
        mPhone = source.readString();
        mUrl = source.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Only plain strings are written, with no file descriptors, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mPhone);
        dest.writeString(mUrl);
    }

    public static final Creator<EventsHelpItem> CREATOR = new Creator<EventsHelpItem>() {
        @Override
        public EventsHelpItem createFromParcel(Parcel source) {
            return new EventsHelpItem(source);
        }

        @Override
        public EventsHelpItem[] newArray(int size) {
            return new EventsHelpItem[size];
        }
    };
}
