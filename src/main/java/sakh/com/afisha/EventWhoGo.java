/*
 * One attendee with a nick and a one-character gender code, both read by Gson.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

public class EventWhoGo {

    public enum Gender {Male, Female}

    @SerializedName("nick")
    private String mNick;

    @SerializedName("gender")
    private Character mGender;

    public EventWhoGo() {
        mNick = null;
        mGender = null;
    }

    public String getNick()
    {
        return mNick;
    }

    /**
     * 'm' gives Male and any other character gives Female; the gender must be present.
     */
    public Gender getWhoGoGender() {
         return mGender.equals('m') ? Gender.Male : Gender.Female;
    }
}
