/*
 * Sends the job notification requests through BaseController: paged GETs for the notification
 * list, GETs for one invitation's or one response's details, and a POST that rejects an
 * invitation. Each call names its own response class, so observers can tell the requests apart by
 * the type of the result. The instance sits in a static field; getInstance creates it on first use
 * or when forced, and destroy clears it.
 */
package sakh.com.job.notifications;

import java.util.HashMap;

import sakh.com.job.resume.invitation.ResumeOkResponse;
import sakh.com.main.BaseController;

/**
 * Serves the notification list and the details dialog. The result tells which request finished:
 * JobAllNotifications for the list, EmployerInvitationItem or CandidateResponseItem for details,
 * and a String for a rejected invitation.
 */
public class JobAllNotificationsController extends BaseController {

    private static final String JOB_NOTIFICATIONS_URL = "/rabota/100/notification/list";
    private static final String JOB_NOTIFICATIONS_OFFSET_URL = "/rabota/100/notification/list?offset=%s";
    private static final String JOB_INVITATION_DETAILS_URL = "/rabota/100/invitation/view?id=%s";
    private static final String JOB_RESPONSE_DETAILS_URL = "/rabota/100/response/view?id=%s";
    private static final String JOB_REJECT_INVITATION_URL = "/rabota/100/invitation/reject";

    private static JobAllNotificationsController mJobAllNotificationsController;

    public static JobAllNotificationsController getInstance(boolean mustCreateNew) {
        if (mJobAllNotificationsController == null || mustCreateNew) {
            mJobAllNotificationsController = new JobAllNotificationsController();
        }
        return mJobAllNotificationsController;
    }

    public void getAllNotifications() {
        getRequestNewAPI(JOB_NOTIFICATIONS_URL, JobAllNotificationsResponse.class);
    }

    /**
     * offset is the number of notifications already shown.
     */
    public void getAllNotifications(int offset) {
        // For example, offset 20 requests ".../notification/list?offset=20", the page that follows
        // the first 20 notifications.
        getRequestNewAPI(String.format(JOB_NOTIFICATIONS_OFFSET_URL, offset), JobAllNotificationsResponse.class);
    }

    public void getInvitationDetails(int invitationId) {
        getRequestNewAPI(String.format(JOB_INVITATION_DETAILS_URL, invitationId), JobInvitationDetailsResponse.class);
    }

    public void getResponseDetails(int responseId) {
        getRequestNewAPI(String.format(JOB_RESPONSE_DETAILS_URL, responseId), JobResponseDetailsResponse.class);
    }

    public void rejectInvitation(int invitationId) {
        // The id goes into the params map handed to postRequestNewAPI instead of into the URL,
        // written as text, so 42 becomes "42".
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(invitationId));
        // ResumeOkResponse serves as the reply type here, so observers receive its result when the
        // rejection completes.
        postRequestNewAPI(JOB_REJECT_INVITATION_URL, params, ResumeOkResponse.class);
    }

    @Override
    public void destroy() {
        mJobAllNotificationsController = null;
    }
}
