/*
 * Fetches the covering letter for one invitation or one response by putting its int id into the
 * matching escort path. That path goes to getRequestNewAPI with the response class for that kind.
 * One instance is held in a static field; getInstance(true) replaces it, and destroy sets it to
 * null.
 */
package sakh.com.job.notifications.escort;

import sakh.com.main.BaseController;

/**
 * Loads the covering letter of an invitation (InvitationEscortDetails) or of a response
 * (ResponseEscortDetails).
 */
public class EscortDetailsController extends BaseController {

    private static final String INVITATION_ESCORT_URL = "/rabota/100/invitation/escort?id=%s";
    private static final String RESPONSE_ESCORT_URL = "/rabota/100/response/escort?id=%s";

    private static EscortDetailsController escortDetailsController;

    public static EscortDetailsController getInstance(boolean isCreate) {
        if (escortDetailsController == null || isCreate) {
            escortDetailsController = new EscortDetailsController();
        }
        return escortDetailsController;
    }

    public void getInvitationEscortDetails(int invitationId) {
        // For example, invitation 5 gives ".../invitation/escort?id=5".
        getRequestNewAPI(String.format(INVITATION_ESCORT_URL, invitationId), InvitationEscortDetailsResponse.class);
    }

    public void getResponseEscortDetails(int responseId) {
        getRequestNewAPI(String.format(RESPONSE_ESCORT_URL, responseId), ResponseEscortDetailsResponse.class);
    }

    @Override
    public void destroy() {
        escortDetailsController = null;
    }
}
