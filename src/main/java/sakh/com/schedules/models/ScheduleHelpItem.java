/*
 * Help entry with a title, phone, address and URL, filled by Gson through the no-argument
 * constructor. It implements `Parcelable` so it can be passed in intents or bundles, writing and
 * reading the four strings in a fixed order.
 */
package sakh.com.schedules.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScheduleHelpItem implements Parcelable {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("url")
    private String mUrl;

    public ScheduleHelpItem() {
    }

    /**
     * Reads fields in exactly the order `writeToParcel` writes them. Reordering either side
     * without the other would shift the values into the wrong fields.
     */
    protected ScheduleHelpItem(Parcel in) {
        mTitle = in.readString();
        mPhone = in.readString();
        mAddress = in.readString();
        mUrl = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The static `CREATOR` field is required by the `Parcelable` contract. The framework uses it
     * to rebuild single instances and typed arrays.
     */
    public static final Creator<ScheduleHelpItem> CREATOR = new Creator<ScheduleHelpItem>() {
        @Override
        public ScheduleHelpItem createFromParcel(Parcel in) {
            return new ScheduleHelpItem(in);
        }

        @Override
        public ScheduleHelpItem[] newArray(int size) {
            return new ScheduleHelpItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the entry holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mPhone);
        dest.writeString(mAddress);
        dest.writeString(mUrl);
    }
}
