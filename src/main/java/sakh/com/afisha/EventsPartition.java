/*
 * Gson model of one named and dated group of events, parsed from a partition object in the events
 * response.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventsPartition {

    @SerializedName("ID")
    private String mPartionId;
    @SerializedName("Name")
    private String mPartionName;
    @SerializedName("Date")
    private String mPartionDate;
    /**
     * Defaults to an empty list, which remains when Gson builds the object through the no-arg
     * constructor and the key is absent.
     */
    @SerializedName("Events")
    private ArrayList<EventItem> mItemsList = new ArrayList<>();

    public String getId() {
        return mPartionId;
    }

    public String getName() {
        return mPartionName;
    }

    public String getDate() {
        return mPartionDate;
    }

    public ArrayList<EventItem> getEventsList() {
        return mItemsList;
    }

}
