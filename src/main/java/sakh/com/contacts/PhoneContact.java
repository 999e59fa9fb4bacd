/*
 * Represents a phone number with a confirmation flag and an optional description taken from the
 * JSON "comment" key. Gson fills it, and it passes between components through Android parcels. The
 * parcel constructor reads value, description, then confirmed, matching the order writeToParcel
 * writes them. Changing one order without the other misreads the fields.
 */
package sakh.com.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneContact implements Parcelable {

    @SerializedName("value")
    private String value;

    @SerializedName("confirmed")
    private boolean confirmed;

    @SerializedName("comment")
    private String description;

    protected PhoneContact(Parcel in) {
        value = in.readString();
        description = in.readString();
        confirmed = in.readByte() != 0;
    }

    public static final Creator<PhoneContact> CREATOR = new Creator<PhoneContact>() {
        @Override
        public PhoneContact createFromParcel(Parcel in) {
            return new PhoneContact(in);
        }

        @Override
        public PhoneContact[] newArray(int size) {
            return new PhoneContact[size];
        }
    };

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(description);
        // The flag is stored as byte 1 or 0, and the parcel constructor treats any nonzero byte as
        // true.
        dest.writeByte((byte) (confirmed ? 1 : 0));
    }
}
