/*
 * Immutable description of one zodiac sign: display name, birthday range text, and drawable
 * resource id for its icon.
 */
package sakh.com.profile;

public class Zodiac {
    private String mName;
    private String mBirthdayRange;
    private int mHoroIconId;

    public String getName() {
        return mName;
    }

    public String getBirthdayRange() {
        return mBirthdayRange;
    }

    public int getHoroIconId() {
        return mHoroIconId;
    }

    public Zodiac(String name, String birthdayRange, int icoRes) {
        mName = name;
        mBirthdayRange = birthdayRange;
        mHoroIconId = icoRes;
    }
}
