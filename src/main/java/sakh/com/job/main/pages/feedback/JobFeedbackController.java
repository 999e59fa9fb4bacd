/*
 * Keeps one shared controller in a static field and passes the feedback path and
 * JobFeedbackResponse class to the base controller's request helper.
 */
package sakh.com.job.main.pages.feedback;

import sakh.com.main.BaseController;

public class JobFeedbackController extends BaseController {
    private static JobFeedbackController mJobFeedbackController;
    private static final String JOB_FEEDBACK_LIST_URL = "/rabota/100/main/responses";

    /**
     * Passing true replaces any existing instance; otherwise the stored one is reused unless
     * destroy has cleared it.
     */
    public static JobFeedbackController getInstance(boolean mustCreateNew) {
        if (mJobFeedbackController == null || mustCreateNew) {
            mJobFeedbackController = new JobFeedbackController();
        }
        return mJobFeedbackController;
    }

    /* Methods */
    public void getFeedback() {
        getRequestNewAPI(JOB_FEEDBACK_LIST_URL, JobFeedbackResponse.class);
    }

    @Override
    public void destroy() {
        mJobFeedbackController = null;
    }
}
