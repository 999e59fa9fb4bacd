package sakh.com.business;

import com.google.gson.annotations.SerializedName;

/**
 * One row of working hours: the days, the opening hours and the break ("" when there is none).
 */
public class CompanyDuty {

    @SerializedName("week")
    private String mWeek;

    @SerializedName("open")
    private String mOpen;

    @SerializedName("close")
    private String mClose = "";

    @SerializedName("is_today")
    private boolean mIsToday;

    public String getWeek() {
        return mWeek;
    }

    public String getOpen() {
        return mOpen;
    }

    public String getClose() {
        return mClose;
    }

    public boolean isToday() {
        return mIsToday;
    }
}
