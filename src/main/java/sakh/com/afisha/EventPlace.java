/*
 * One venue in a day's schedule: Gson fills the venue name and its session list, and the contacts
 * are attached separately through setContacts.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EventPlace {

    @SerializedName("place")
    private String mPlaceName;

    @SuppressWarnings("unused")
    @SerializedName("seanses")
    private ArrayList<String> mSeanses;

    private EventPlaceContacts mContacts;

    public EventPlace() {
        mPlaceName = null;
    }

    public void setContacts(EventPlaceContacts contacts) {
        mContacts = contacts;
    }

    public EventPlaceContacts getContacts() {
        return mContacts;
    }

    /**
     * Joins the sessions one per line, each indented by three tabs and ended by CRLF;
     * ["19:00","21:30"] gives "\t\t\t19:00\r\n\t\t\t21:30\r\n".
     */
    public String getSeanses() {
        String seanses = "";
        for (String seans:mSeanses) {
            seanses += "\t\t\t"+seans+"\r\n";
        }
        return seanses;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    /**
     * Needs setContacts to have been called first; the name and the address are separated by CRLF.
     */
    public String getPlaceNameWithAddress() {
        return mPlaceName + "\r\n" + mContacts.getAddress();
    }
}
