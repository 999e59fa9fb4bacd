/*
 * Gson reads the "content" JSON object into EventDetails, which getContent returns under its
 * narrower type.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class EventDetailsResponse extends BaseResponse {

    @SerializedName("content")
    private EventDetails mEventDetails;

    @Override
    public EventDetails getContent() {
        return mEventDetails;
    }
}
