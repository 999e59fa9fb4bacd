/*
 * Gson model whose "content" object becomes a single Events holder, returned by getContent.
 */
package sakh.com.communal.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.communal.models.Events;
import sakh.com.main.BaseResponse;

public class EventsResponse extends BaseResponse {
    @SerializedName("content")
    private Events mEvents;

    @Override
    public Events getContent() {
        return mEvents;
    }
}
