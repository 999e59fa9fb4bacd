/*
 * Gson response wrapper whose "response" object is read into an EmployerInvitationItem and
 * returned by getContent, replacing the base type.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

import sakh.com.job.main.pages.feedback.EmployerInvitationItem;
import sakh.com.main.BaseResponse;

public class JobInvitationDetailsResponse extends BaseResponse {

    @SerializedName("response")
    private EmployerInvitationItem employerInvitationItem;

    @Override
    public EmployerInvitationItem getContent() {
        return employerInvitationItem;
    }
}
