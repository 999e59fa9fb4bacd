/*
 * Represents a question on a market listing, with the asker's details and an optional answer. Gson
 * fills it from JSON, and it is passed between screens as a Parcelable. The Parcel constructor and
 * writeToParcel must read and write the fields in exactly the same order, and the status travels
 * as its enum constant name. Status falls back to Public, both as the field's initial value and in
 * getStatus when the field is null.
 */
package sakh.com.market.questions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MarketQuestion implements Parcelable {

    /**
     * Lets Android rebuild questions from a Parcel, for example when one is read back from
     * fragment arguments or saved state.
     */
    public static final Creator<MarketQuestion> CREATOR = new Creator<MarketQuestion>() {
        @Override
        public MarketQuestion createFromParcel(Parcel in) {
            return new MarketQuestion(in);
        }

        @Override
        public MarketQuestion[] newArray(int size) {
            return new MarketQuestion[size];
        }
    };

    @SerializedName("id")
    private int mId;
    @SerializedName("question")
    private String mQuestionText;
    @SerializedName("answer")
    private String mAnswerText;
    @SerializedName("userName")
    private String mUserName;
    @SerializedName("userPhoto")
    private String mUserImageUrl;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("createTime")
    private String mCreateTime;
    /**
     * An explicit JSON null would overwrite this initial value, which is why getStatus falls back
     * to Public as well.
     */
    @SerializedName("status")
    private Status mStatus = Status.Public;

    /**
     * The read order mirrors writeToParcel: the image URL comes before gender and user name,
     * unlike the field declarations. Changing one side alone would shift every later field.
     */
    protected MarketQuestion(Parcel in) {
        mId = in.readInt();
        mQuestionText = in.readString();
        mAnswerText = in.readString();
        mUserImageUrl = in.readString();
        mGender = in.readString();
        mUserName = in.readString();
        mCreateTime = in.readString();
        // valueOf throws on a string that is not a constant name; writeToParcel writes
        // getStatus().name(), which is never null, so a parcel written by this class reads back
        // correctly.
        mStatus = Status.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeString(mQuestionText);
        parcel.writeString(mAnswerText);
        parcel.writeString(mUserImageUrl);
        parcel.writeString(mGender);
        parcel.writeString(mUserName);
        parcel.writeString(mCreateTime);
        // getStatus is used rather than the field, so a null status is written as Public instead
        // of failing on name().
        parcel.writeString(getStatus().name());
    }

    public int getId() {
        return mId;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public String getReplyText() {
        return mAnswerText;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getUserImageUrl() {
        return mUserImageUrl;
    }

    public String getGender() {
        return mGender;
    }

    public Status getStatus() {
        return mStatus != null ? mStatus : Status.Public;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    /**
     * The SerializedName values map the lowercase JSON strings to these constants; the parcel
     * carries the constant names themselves.
     */
    public enum Status {
        @SerializedName("hidden")
        Hidden,
        @SerializedName("public")
        Public,
        @SerializedName("deleted")
        Deleted
    }
}
