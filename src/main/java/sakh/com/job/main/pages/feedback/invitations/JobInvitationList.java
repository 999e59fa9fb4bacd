/*
 * Gson model of one loaded batch of invitations, where invitationCount is the overall total that
 * the list fragment compares with loaded rows to decide whether to keep paging.
 */
package sakh.com.job.main.pages.feedback.invitations;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sakh.com.job.main.pages.feedback.EmployerInvitationItem;

public class JobInvitationList {
    @SerializedName("invitationCount")
    private int count;
    @SerializedName("invitationList")
    private List<EmployerInvitationItem> invitationList;

    public int getCount() {
        return count;
    }

    public List<EmployerInvitationItem> getInvitationList() {
        return invitationList;
    }
}
