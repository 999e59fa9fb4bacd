/*
 * Lazily held singleton that requests the user's resume list from a fixed path, using
 * JobMyResumeListResponse as the response type; destroy clears the shared instance.
 */
package sakh.com.job.main.pages.myresume;

import sakh.com.main.BaseController;

public class JobMyResumeController extends BaseController {

    private static JobMyResumeController mJobMyResumeController;

    private static final String JOB_MY_RESUME_URL = "/rabota/100/resume/mine";

    /**
     * Passing true always replaces the held instance with a new one; otherwise the existing one is
     * reused.
     */
    public static JobMyResumeController getInstance(boolean newInstance) {
        if (mJobMyResumeController == null || newInstance) {
            mJobMyResumeController = new JobMyResumeController();
        }
        return mJobMyResumeController;
    }

    public void getResumeList() {
        getRequestNewAPI(JOB_MY_RESUME_URL, JobMyResumeListResponse.class);
    }

    @Override
    public void destroy() {
        // Only the static reference is cleared, so the next getInstance call builds a new
        // controller.
        mJobMyResumeController = null;
    }
}
