/*
 * Reply model: Gson fills the list from the JSON "content" array of EventsSection items, and
 * getContent returns it.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class EventsSectionsResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<EventsSection> mEventsSections;

    @Override
    public ArrayList<EventsSection> getContent() {
        return mEventsSections;
    }
}
