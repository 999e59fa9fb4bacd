/*
 * Represents a messenger contact with a URL, a label read from the "title" key, and a type. Gson
 * fills it from JSON, and it travels between components as a Parcelable. The parcel constructor
 * must read the fields in the order writeToParcel writes them: url, label, then the type ordinal.
 */
package sakh.com.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public class MessengerContact implements Parcelable {

    /**
     * The annotation makes Gson convert this enum through MessengerContactTypeAdapter instead of
     * by constant name.
     */
    @JsonAdapter(MessengerContactTypeAdapter.class)
    public enum Type {

        Chat,
        Telegram,
        WhatsApp,
        Email,
        Unknown

    }

    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String label;

    @SerializedName("type")
    private Type type;

    protected MessengerContact(Parcel in) {
        url = in.readString();
        label = in.readString();
        // -1 marks a missing type
        int typeIndex = in.readInt();
        // The index maps back through declaration order, so Telegram written as 1 reads back as
        // Type.values()[1]. Reordering the constants changes this mapping.
        type = typeIndex == -1 ? null : Type.values()[typeIndex];
    }

    public static final Creator<MessengerContact> CREATOR = new Creator<MessengerContact>() {
        @Override
        public MessengerContact createFromParcel(Parcel in) {
            return new MessengerContact(in);
        }

        @Override
        public MessengerContact[] newArray(int size) {
            return new MessengerContact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(label);
        dest.writeInt(type == null ? -1 : type.ordinal());
    }

    public String getUrl() {
        // A null URL comes back as an empty string, so Uri.parse in the dialog always gets a
        // non-null argument.
        return url == null ? "" : url;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

}
