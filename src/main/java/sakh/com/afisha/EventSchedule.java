/*
 * One date of an event's schedule with the venues showing it; the venue list starts empty rather
 * than null.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventSchedule {

    @SerializedName("date")
    private String mDate;

    @SerializedName("places")
    private ArrayList<EventPlace> mPlaces;

    public EventSchedule() {
        mDate = null;
        mPlaces = new ArrayList<>();
    }

    public String getDate() {
        return mDate;
    }

    public ArrayList<EventPlace> getPlaces() {
        return mPlaces;
    }
}
