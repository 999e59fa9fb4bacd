package sakh.com.power.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A help entry. The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
public class PowerHelpItem implements Parcelable {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("url")
    private String mUrl;

    public PowerHelpItem() {
    }

    protected PowerHelpItem(Parcel in) {
        mTitle = in.readString();
        mDescription = in.readString();
        mPhone = in.readString();
        mUrl = in.readString();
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

    public static final Creator<PowerHelpItem> CREATOR = new Creator<PowerHelpItem>() {
        @Override
        public PowerHelpItem createFromParcel(Parcel in) {
            return new PowerHelpItem(in);
        }

        @Override
        public PowerHelpItem[] newArray(int size) {
            return new PowerHelpItem[size];
        }
    };
}
