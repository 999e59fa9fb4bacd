/*
 * Builds resume-list request URLs and sends them through the shared base controller. The
 * controller is kept as one static instance, which callers get through getInstance and destroy
 * clears.
 */
package sakh.com.job.resume;

import sakh.com.main.BaseController;

public class ResumeListController extends BaseController {

    private static ResumeListController mResumeListController;

    public static ResumeListController getInstance(boolean createNewInstance) {
        if (mResumeListController == null || createNewInstance)
            mResumeListController = new ResumeListController();
        return mResumeListController;
    }

    private static final String URL_RESUME_LIST = "/rabota/100/resume/list/";

    public void getResumeList(final String query, String period) {

        // The query must carry its own leading "?". Query "?city=5" with period "week" gives
        // "/rabota/100/resume/list/?city=5&period=week", while a null or empty query gives
        // ".../list/?&period=week".
        String finalUrl = String.format("%s%s&period=%s", URL_RESUME_LIST, query == null || query.isEmpty() ? "?" : query, period);
        getRequestNewAPI(finalUrl, ResumeListItemsResponse.class);
    }

    public void getResumeList(final String query, int offset, String period) {

        // Works like the overload above but adds paging: offset 20 with an empty query gives
        // ".../list/?&offset=20&period=week".
        String finalUrl = String.format("%s%s&offset=%s&period=%s", URL_RESUME_LIST, query != null && !query.isEmpty() ? query : "?",
                offset, period);
        getRequestNewAPI(finalUrl, ResumeListItemsResponse.class);
    }

    @Override
    public void destroy() {
        mResumeListController = null;
    }
}
