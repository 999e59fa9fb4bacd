/*
 * Response envelope whose "response" field is parsed into a JobInvitationList and returned by
 * getContent.
 */
package sakh.com.job.main.pages.feedback.invitations;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobInvitationListResponse extends BaseResponse {
    @SerializedName("response")
    private JobInvitationList invitationList;

    @Override
    public JobInvitationList getContent() {
        return invitationList;
    }
}
