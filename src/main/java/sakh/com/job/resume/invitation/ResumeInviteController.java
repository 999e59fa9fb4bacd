/*
 * Sends the two invite requests through the base controller's GET and POST helpers: one loads the
 * vacancies that can be offered for a resume and the other posts the invitation. The controller is
 * one static instance, handed out by getInstance and cleared by destroy.
 */
package sakh.com.job.resume.invitation;

import java.util.HashMap;

import sakh.com.main.BaseController;

public class ResumeInviteController extends BaseController {

    private static ResumeInviteController mResumeInviteController;

    /**
     * Passing true always replaces the stored instance. Passing false reuses it unless destroy has
     * cleared it.
     */
    public static ResumeInviteController getInstance(boolean createNewInstance) {
        if (mResumeInviteController == null || createNewInstance)
            mResumeInviteController = new ResumeInviteController();
        return mResumeInviteController;
    }

    private static final String URL_MY_VACANCIES = "/rabota/100/invitation/availableVacancies?resumeId=%s";
    private static final String URL_INVITE = "/rabota/100/invitation/send";

    public void getMyVacancies(String resumeId) {
        // The resume id is put into the query unchanged: "77" gives
        // ".../availableVacancies?resumeId=77".
        String finalUrl = String.format(URL_MY_VACANCIES, resumeId);
        getRequestNewAPI(finalUrl, ResumeInviteResponse.class);
    }

    public void sendCoveringMessage(String resumeId, int vacancyId, String message) {
        // Posts three string fields, so vacancy id 42 is sent as "42". The reply is parsed as a
        // ResumeOkResponse.
        HashMap<String, String> map = new HashMap<>();
        map.put("resumeId", resumeId);
        map.put("vacancyId", String.valueOf(vacancyId));
        map.put("text", message);

        postRequestNewAPI(URL_INVITE, map, ResumeOkResponse.class);
    }

    @Override
    public void destroy() {
        mResumeInviteController = null;
    }

}
