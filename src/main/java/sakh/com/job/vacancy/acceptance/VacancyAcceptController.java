/*
 * Issues the two requests of the reply screen through the inherited request helpers. A GET fetches
 * the resumes available for one vacancy, parsed as VacancyAcceptResponse. A POST sends the chosen
 * resume, the vacancy and the cover text, parsed as VacancyOkResponse. One static instance is
 * shared; getInstance(true) replaces it and destroy clears it.
 */
package sakh.com.job.vacancy.acceptance;

import java.util.HashMap;

import sakh.com.main.BaseController;

public class VacancyAcceptController extends BaseController {
    private static final String URL_MY_RESUMES
            = "/rabota/100/response/availableResume?vacancyId=%s";
    private static final String URL_ACCEPT
            = "/rabota/100/response/send";

    private static VacancyAcceptController mVacancyAcceptController;

    public static VacancyAcceptController getInstance(boolean newTask) {
        if (mVacancyAcceptController == null || newTask)
            mVacancyAcceptController = new VacancyAcceptController();

        return mVacancyAcceptController;
    }

    public void getMyResumeList(String vacancyId) {
        String url = String.format(URL_MY_RESUMES, vacancyId);
        getRequestNewAPI(url, VacancyAcceptResponse.class);
    }

    /**
     * Every value is sent as a string: resumeId 42 becomes "42", and text may be empty when no
     * cover message was typed.
     */
    public void sendCoveringMessage(int resumeId, String vacancyId, String text) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resumeId", String.valueOf(resumeId));
        map.put("vacancyId", vacancyId);
        map.put("text", text);
        postRequestNewAPI(URL_ACCEPT, map, VacancyOkResponse.class);
    }

    @Override
    public void destroy() {
        mVacancyAcceptController = null;
    }
}
