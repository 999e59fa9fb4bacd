package sakh.com.job.main.pages.feedback.invitations;

import sakh.com.main.BaseController;

/**
 * Loads the invitations the user has received, a page at a time; the result is a
 * JobInvitationList.
 */
public class JobInvitationListController extends BaseController {

    private static final String JOB_INVITATION_LIST_URL = "/rabota/100/invitation/list";
    private static final String JOB_INVITATION_LIST_OFFSET_URL = "/rabota/100/invitation/list?offset=%s";

    private static JobInvitationListController mJobInvitationListController;

    public static JobInvitationListController getInstance(boolean mustCreateNew) {
        if (mJobInvitationListController == null || mustCreateNew) {
            mJobInvitationListController = new JobInvitationListController();
        }
        return mJobInvitationListController;
    }

    public void getInvitations() {
        getRequestNewAPI(JOB_INVITATION_LIST_URL, JobInvitationListResponse.class);
    }

    /**
     * offset is the number of invitations already shown.
     */
    public void getInvitations(int offset) {
        getRequestNewAPI(String.format(JOB_INVITATION_LIST_OFFSET_URL, offset), JobInvitationListResponse.class);
    }

    @Override
    public void destroy() {
        mJobInvitationListController = null;
    }
}
