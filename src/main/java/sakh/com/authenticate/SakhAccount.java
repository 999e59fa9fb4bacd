package sakh.com.authenticate;

import com.google.gson.annotations.SerializedName;

/**
 * The portal user as the account endpoint describes them; the columns of DatabaseProvider's
 * accounts table hold the same values.
 */
public class SakhAccount {

    @SerializedName("id")
    private long mUserId;
    @SerializedName("name")
    private String mUserName;
    @SerializedName("photo")
    private String mUserPhoto;
    @SerializedName("rating")
    private String mRating;
    @SerializedName("reputation")
    private String mReputation;
    @SerializedName("age")
    private int mAge;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("zodiac")
    private int mZodiac;
    @SerializedName("balance")
    private int mBalance;
    @SerializedName("token")
    private String mToken;

    public long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserPhoto() {
        return mUserPhoto;
    }

    public String getRating() {
        return mRating;
    }

    public String getReputation() {
        return mReputation;
    }

    public int getAge() {
        return mAge;
    }

    public String getGender() {
        return mGender;
    }

    public int getZodiac() {
        return mZodiac;
    }

    public int getBalance() {
        return mBalance;
    }

    /**
     * The auth token the sign-in answer carries with the user (content[0].UserDetails.token).
     */
    public String getToken() {
        return mToken;
    }
}
