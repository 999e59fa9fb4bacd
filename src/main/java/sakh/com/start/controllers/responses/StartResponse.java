/*
 * Holds the parsed start-page reply: Gson fills the "response" array into a list of StartListItem
 * entries, which getContent returns.
 */
package sakh.com.start.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;
import sakh.com.start.models.StartListItem;

public class StartResponse extends BaseResponse {

    /**
     * The list starts empty, so when the reply lacks the "response" key, getContent returns an
     * empty list rather than null.
     */
    @SerializedName("response")
    private final ArrayList<StartListItem> mItemSections = new ArrayList<>();

    public StartResponse() {
    }

    @Override
    public ArrayList<StartListItem> getContent() {
        return mItemSections;
    }

}
