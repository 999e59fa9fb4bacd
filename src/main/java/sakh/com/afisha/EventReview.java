/*
 * One review holding its text, author nick, date string and a one-character gender code, all read
 * by Gson.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

public class EventReview {

    public enum Gender {Male, Female}

    @SerializedName("text")
    private String mText;

    @SerializedName("nick")
    private String mNick;

    @SerializedName("c_date")
    private String mDate;

    @SerializedName("gender")
    private Character mGender;

    public EventReview() {
        mText = null;
        mNick = null;
        mDate = null;
        mGender = null;
    }

    public String getNick()
    {
        return mNick;
    }

    public String getText()
    {
        return mText;
    }

    public String getDate()
    {
        return mDate;
    }

    /**
     * Only 'm' maps to Male; any other character, such as 'f', gives Female. The gender must be
     * present.
     */
    public Gender getReviewGender() {
         return mGender.equals('m') ? Gender.Male : Gender.Female;
    }
}
