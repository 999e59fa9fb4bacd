package sakh.com.job.main.pages.feedback.responses;

import sakh.com.main.BaseController;

/**
 * Loads the user's responses to vacancies, a page at a time; the result is a JobResponseList.
 */
public class JobResponseListController extends BaseController {

    private static final String JOB_RESPONSE_LIST_URL = "/rabota/100/response/list";
    private static final String JOB_RESPONSE_LIST_OFFSET_URL = "/rabota/100/response/list?offset=%s";

    private static JobResponseListController mJobResponseListController;

    public static JobResponseListController getInstance(boolean mustCreateNew) {
        if (mJobResponseListController == null || mustCreateNew) {
            mJobResponseListController = new JobResponseListController();
        }
        return mJobResponseListController;
    }

    public void getCandidateResponses() {
        getRequestNewAPI(JOB_RESPONSE_LIST_URL, JobResponseListResponse.class);
    }

    /**
     * offset is the number of responses already shown.
     */
    public void getCandidateResponses(int offset) {
        getRequestNewAPI(String.format(JOB_RESPONSE_LIST_OFFSET_URL, offset), JobResponseListResponse.class);
    }

    @Override
    public void destroy() {
        mJobResponseListController = null;
    }
}
