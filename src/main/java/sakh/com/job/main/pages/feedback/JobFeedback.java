/*
 * Gson target for the body of the feedback request, holding three lists keyed candidateResponse,
 * employerInvitation and subscriptionList. A list missing from the JSON stays null, so the page
 * fragment checks each getter for null before using it.
 */
package sakh.com.job.main.pages.feedback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sakh.com.job.notifications.JobNotificationSubscription;

public class JobFeedback {

    @SerializedName("candidateResponse")
    private List<CandidateResponseItem> responseList;

    @SerializedName("employerInvitation")
    private List<EmployerInvitationItem> invitationList;

    @SerializedName("subscriptionList")
    private List<JobNotificationSubscription> subscriptionList;

    /**************************************** Getters ****************************************/
    public List<EmployerInvitationItem> getInvitationList() {
        return invitationList;
    }

    public List<CandidateResponseItem> getResponseList() {
        return responseList;
    }

    public List<JobNotificationSubscription> getSubscriptionList() {
        return subscriptionList;
    }
}
