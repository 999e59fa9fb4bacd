/*
 * Job notification for an invitation. It adds the invitation id and title, read by Gson from the
 * "invitationId" and "invitationTitle" keys.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

public class JobNotificationInvitation extends JobNotification {

    @SerializedName("invitationId")
    private int invitationId;
    @SerializedName("invitationTitle")
    private String invitationTitle;

    public int getInvitationId() {
        return invitationId;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }
}
