/*
 * Gson model for one category's schedule: the "list" array maps to schedule rows and the "spravka"
 * array to help entries. The getters return the stored lists themselves, which are null when a key
 * is missing.
 */
package sakh.com.schedules.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Schedule {

    @SerializedName("list")
    private ArrayList<ScheduleItem> mSchedules;

    @SerializedName("spravka")
    private ArrayList<ScheduleHelpItem> mSchedulesHelp;

    public ArrayList<ScheduleItem> getSchedules() {
        return mSchedules;
    }

    public ArrayList<ScheduleHelpItem> getSchedulesHelp() {
        return mSchedulesHelp;
    }
}
