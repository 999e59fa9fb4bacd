/*
 * Gson wrapper that turns the "response" JSON object into the response details returned by
 * getContent, or null when that key is absent.
 */
package sakh.com.job.notifications.escort;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ResponseEscortDetailsResponse extends BaseResponse {
    @SerializedName("response")
    private ResponseEscortDetails details;

    @Override
    public ResponseEscortDetails getContent() {
        return details;
    }
}
