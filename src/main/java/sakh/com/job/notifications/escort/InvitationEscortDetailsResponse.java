/*
 * Gson wrapper that turns the "response" JSON object into the invitation details returned by
 * getContent, or null when that key is absent.
 */
package sakh.com.job.notifications.escort;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class InvitationEscortDetailsResponse extends BaseResponse {

    @SerializedName("response")
    private InvitationEscortDetails details;

    @Override
    public InvitationEscortDetails getContent() {
        return details;
    }
}
