/*
 * Gson model of the dates reply. The JSON "content" array becomes a list of EventDate, returned by
 * getContent, null if absent.
 */
package sakh.com.communal.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.communal.models.EventDate;
import sakh.com.main.BaseResponse;

public class EventsDatesResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<EventDate> mEventDates;

    @Override
    public ArrayList<EventDate> getContent() {
        return mEventDates;
    }
}
