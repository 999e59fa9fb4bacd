/*
 * Gson model for one schedule row: route number, origin, destination, departure time and arrival
 * time, all as strings. `SchedulesListAdapter` joins origin and destination, renders both times as
 * HTML and hides the arrival time when it is empty.
 */
package sakh.com.schedules.models;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class ScheduleItem extends ItemWithAdvert {

    @SerializedName("num")
    private String mNumber;

    @SerializedName("from_ru")
    private String mFrom;

    @SerializedName("to_ru")
    private String mTo;

    @SerializedName("from_time_ru")
    private String mDepartureTime;

    @SerializedName("to_time_ru")
    private String mArrivalTime;

    public String getNumber() {
        return mNumber;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getDepartureTime() {
        return mDepartureTime;
    }

    public String getArrivalTime() {
        return mArrivalTime;
    }
}
