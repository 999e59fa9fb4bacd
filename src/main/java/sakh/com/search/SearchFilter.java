/*
 * Carries one search filter from JSON and between screens. Gson fills the four string fields by
 * their serialized names. The Parcelable side writes and reads the same four strings, so a filter
 * can travel in Intents and Bundles. isDepended() tells whether the filter is tied to another one.
 */
package sakh.com.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;


/**
 * One search condition: its shown title, the filter's name and its value. A depended filter
 * belongs to the filter named by getDepend(), and goes when that one goes.
 */
public class SearchFilter implements Parcelable {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("filter")
    private String mFilter;
    @SerializedName("value")
    private String mValue;
    @SerializedName("depend")
    private String mDepend;

    /**
     * Filters made in code get no depend value, so isDepended() is false for them.
     */
    public SearchFilter(String title, String filter, String value) {
        mTitle = title;
        mFilter = filter;
        mValue = value;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: title, filter, value,
     * depend. Changing one order without the other mixes the fields up.
     */
    protected SearchFilter(Parcel in) {
        mTitle = in.readString();
        mFilter = in.readString();
        mValue = in.readString();
        mDepend = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild filters, and arrays of them, from a Parcel.
     */
    public static final Creator<SearchFilter> CREATOR = new Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel in) {
            return new SearchFilter(in);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };

    public String getTitle() {
        return mTitle;
    }

    public String getFilter() {
        return mFilter;
    }

    public String getValue() {
        return mValue;
    }

    public String getDepend() {
        return mDepend;
    }

    /**
     * Both a missing value and an empty string count as not depended. For example, JSON "depend":
     * "" gives false, while "depend": "city" gives true.
     */
    public boolean isDepended() {
        return mDepend != null && !mDepend.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings are written as nulls and come back as null, so an absent depend stays absent
     * after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mFilter);
        dest.writeString(mValue);
        dest.writeString(mDepend);
    }
}
