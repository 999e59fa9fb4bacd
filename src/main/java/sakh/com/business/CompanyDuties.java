package sakh.com.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A named block of working hours (for example a branch's office or its shop), with today's summary
 * and the rows per day range.
 */
public class CompanyDuties {

    @SerializedName("name")
    private String mName = "";

    @SerializedName("duty_time")
    private String mDutyTime;

    @SerializedName("is_open")
    private boolean mIsOpen;

    @SerializedName("duty")
    private ArrayList<CompanyDuty> mDuty = new ArrayList<>();

    public String getName() {
        return mName;
    }

    public String getDutyTime() {
        return mDutyTime;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public ArrayList<CompanyDuty> getDuty() {
        return mDuty;
    }
}
