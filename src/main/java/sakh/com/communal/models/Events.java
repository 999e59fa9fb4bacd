/*
 * Gson holder for an events payload. "list" yields the event items and "spravka" the help entries,
 * and each is null when missing.
 */
package sakh.com.communal.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Events {
    @SerializedName("list")
    private ArrayList<EventItem> mEventsList;
    @SerializedName("spravka")
    private ArrayList<EventsHelpItem> mEventsHelp;

    public ArrayList<EventItem> getEventsList() {
        return mEventsList;
    }

    public ArrayList<EventsHelpItem> getEventsHelp() {
        return mEventsHelp;
    }
}
