/*
 * Keeps one static controller that requests a resume's details by id and decodes them as
 * ResumeDetailsResponse. getInstance(true) replaces the instance, and destroy clears it so the
 * next call builds a new one.
 */
package sakh.com.job.resume;

import sakh.com.main.BaseController;

public class ResumeDetailsController extends BaseController {
    private static ResumeDetailsController mResumeDetailsController;
    /**
     * The id replaces %s, e.g. "42" gives /rabota/100/resume/view?id=42.
     */
    private static final String URL_RESUME_DETAILS = "/rabota/100/resume/view?id=%s";

    public static ResumeDetailsController getInstance(boolean needCreateNew) {
        if (mResumeDetailsController == null || needCreateNew) {
            mResumeDetailsController = new ResumeDetailsController();
        }
        return mResumeDetailsController;
    }

    public void getResumeDetails(String resumeId) {
        getRequestNewAPI(String.format(URL_RESUME_DETAILS, resumeId), ResumeDetailsResponse.class);
    }

    @Override
    public void destroy() {
        mResumeDetailsController = null;
    }
}
