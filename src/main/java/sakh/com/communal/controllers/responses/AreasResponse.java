/*
 * Gson model of the areas reply. The JSON "content" array becomes a list of EventArea, and
 * getContent returns it, null if absent.
 */
package sakh.com.communal.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.communal.models.EventArea;
import sakh.com.main.BaseResponse;

public class AreasResponse extends BaseResponse {
    @SerializedName("content")
    private ArrayList<EventArea> mEventAreas;

    @Override
    public ArrayList<EventArea> getContent() {
        return mEventAreas;
    }
}
