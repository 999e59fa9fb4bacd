package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.ShareData;

/**
 * An event as the details request returns it: the list fields of EventItem plus its schedule, the
 * contacts of its places and what the share item sends.
 */
public class EventDetails extends EventItem {

    @SerializedName("sheldules")
    private ArrayList<EventSchedule> mSheldules = new ArrayList<>();

    /**
     * Contacts of every place named in the schedule; EventDetailsController hands each to the
     * schedule's places by name.
     */
    @SerializedName("places")
    private ArrayList<EventPlaceContacts> mPlacesContacts = new ArrayList<>();

    @SerializedName("sharing")
    private ShareData mShareData;

    public ArrayList<EventSchedule> getSheldules() {
        return mSheldules;
    }

    public ArrayList<EventPlaceContacts> getPlacesContacts() {
        return mPlacesContacts;
    }

    public ShareData getShareData() {
        return mShareData;
    }
}
