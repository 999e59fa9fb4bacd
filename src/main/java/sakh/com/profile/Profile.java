/*
 * Gson model of a user profile as returned inside ProfileResponse. It exposes raw fields through
 * getters and derives two presentations from them: a display label for the gender code, and a
 * lazily built list of titled info rows that skips empty fields. Nested types describe info rows
 * and contact entries; contact entries can also be built locally as section headers.
 */
package sakh.com.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Profile {

    @SerializedName("name")
    private String mName;

    @SerializedName("login")
    private String mLogin;

    @SerializedName("myAuto")
    private String mAuto;

    @SerializedName("about")
    private String mAbout;

    @SerializedName("birthday")
    private String mBirthday;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("photo")
    private String mPreviewPhotoUrl;

    @SerializedName("photo_url")
    private String mFullPhotoUrl;

    @SerializedName("date_reg")
    private String mDateReg;

    @SerializedName("city")
    private String mCity;

    @SerializedName("city_native")
    private String mNativeCity;

    @SerializedName("rating")
    private int mRating;

    @SerializedName("reputation")
    private int mReputation;

    @SerializedName("reputation_likes")
    private int mLikes;

    @SerializedName("reputation_dislikes")
    private int mDislikes;

    @SerializedName("balance")
    private String mBalance;

    /**
     * Defaults to -1 when the JSON has no zodiac, because Gson runs this initializer through the
     * no-argument constructor. ZodiacList.getZodiac maps -1 to its first entry.
     */
    @SerializedName("zodiac")
    private int mZodiac = -1;

    @SerializedName("contacts")
    private ArrayList<ProfileContactItem> mContacts;

    /**
     * Not read from JSON by name; it acts as a cache that getProfileInfoItems fills on first use.
     */
    private ArrayList<ProfileInfoItem> mProfileInfoItems = new ArrayList<>();

    public ArrayList<ProfileContactItem> getContacts() {
        return mContacts;
    }

    public String getAuto() {
        return mAuto;
    }

    public int getZodiac() {
        return mZodiac;
    }

    public String getAbout() {
        return mAbout;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getName() {
        return mName;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getGender() {
        return mGender;
    }

    /**
     * Maps "m" and "f" to Russian male and female labels. Null or any other code, such as "x",
     * gives null, so callers must handle a missing label.
     */
    public String getGenderToString() {
        if (mGender == null) {
            return null;
        }
        switch (mGender) {
            case "m":
                return "Мужской";
            case "f":
                return "Женский";
        }

        return null;
    }

    public String getPreviewPhotoUrl() {
        return mPreviewPhotoUrl;
    }

    public String getFullPhotoUrl() {
        return mFullPhotoUrl;
    }

    public String getDateReg() {
        return mDateReg;
    }

    public String getCity() {
        return mCity;
    }

    public String getNativeCity() {
        return mNativeCity;
    }

    public int getRating() {
        return mRating;
    }

    public int getReputation() {
        return mReputation;
    }

    public int getLikes() {
        return mLikes;
    }

    public int getDislikes() {
        return mDislikes;
    }

    public String getBalance() {
        return mBalance;
    }

    /**
     * Built only while the cache is empty. Rows appear in a fixed order (name, city, native city,
     * car, about, registration date, birthday), and null or "" fields are skipped. The same list
     * instance is returned each time, so changes a caller makes persist. If every field is empty
     * the list stays empty, and the checks run again on each call.
     */
    public ArrayList<ProfileInfoItem> getProfileInfoItems() {
        if (mProfileInfoItems.isEmpty()) {
            if (!TextUtils.isEmpty(mName)) {
                mProfileInfoItems.add(new ProfileInfoItem("Имя", mName));
            }

            if (!TextUtils.isEmpty(mCity)) {
                mProfileInfoItems.add(new ProfileInfoItem("Город", mCity));
            }

            if (!TextUtils.isEmpty(mNativeCity)) {
                mProfileInfoItems.add(new ProfileInfoItem("Родной город", mNativeCity));
            }

            if (!TextUtils.isEmpty(mAuto)) {
                mProfileInfoItems.add(new ProfileInfoItem("Автомобиль", mAuto));
            }

            if (!TextUtils.isEmpty(mAbout)) {
                mProfileInfoItems.add(new ProfileInfoItem("Обо мне", mAbout));
            }

            if (!TextUtils.isEmpty(mDateReg)) {
                mProfileInfoItems.add(new ProfileInfoItem("Дата регистрации", mDateReg));
            }

            if (!TextUtils.isEmpty(mBirthday)) {
                mProfileInfoItems.add(new ProfileInfoItem("Дата рождения", mBirthday));
            }
        }
        return mProfileInfoItems;
    }

    public static class ProfileInfoItem {
        private String mTitle;
        private String mData;

        public ProfileInfoItem(String title, String data) {
            this.mTitle = title;
            this.mData = data;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getData() {
            return mData;
        }
    }

    /**
     * Contact row for display. It is either parsed from JSON with a type and data, or created
     * locally, with isSection marking header rows.
     */
    public static class ProfileContactItem {
        public enum ProfileContactType {
            Phone,
            Address,
            Email,
            Web,
            Details,
            Skype,
            Googletalk,
            Icq,
            Jabber
        }

        @SerializedName("type")
        private ProfileContactType mItemType;

        @SerializedName("data")
        private String mData;

        /**
         * Not mapped from JSON; it is set only by the three-argument constructor and used by
         * getTitle when no type is present.
         */
        private String mTitle;

        private boolean mIsSection;

        /**
         * Places the given text in mData and leaves mTitle null, so getData returns it and
         * getTitle returns null unless a type is set.
         */
        public ProfileContactItem(String title, boolean isSection) {
            this.mData = title;
            this.mIsSection = isSection;
        }

        public ProfileContactItem(String data, String title, boolean isSection) {
            this.mData = data;
            this.mTitle = title;
            this.mIsSection = isSection;
        }

        public ProfileContactType getItemType() {
            return mItemType;
        }

        public String getData() {
            return mData;
        }

        /**
         * A JSON-supplied type wins, returning the enum constant name, e.g. "Phone". Otherwise the
         * locally supplied title is returned, which may be null.
         */
        public String getTitle() {
            if (mItemType != null) {
                return mItemType.toString();
            }

            return mTitle;
        }

        public boolean isSection() {
            return mIsSection;
        }
    }
}
