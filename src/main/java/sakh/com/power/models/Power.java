package sakh.com.power.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One category's outages ("list") and help entries ("spravka"). Either is null when missing.
 */
public class Power {
    @SerializedName("list")
    private ArrayList<PowerItem> mPower;

    @SerializedName("spravka")
    private ArrayList<PowerHelpItem> mPowerHelp;

    public ArrayList<PowerItem> getPower() {
        return mPower;
    }

    public ArrayList<PowerHelpItem> getPowerHelp() {
        return mPowerHelp;
    }
}
