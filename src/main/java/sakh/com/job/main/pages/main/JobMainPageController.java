/*
 * Keeps one shared controller in a static field and requests the job main-page content, which is
 * parsed as JobMainPageResponse. getInstance(true) always replaces the instance, and destroy only
 * drops the static reference.
 */
package sakh.com.job.main.pages.main;

import sakh.com.main.BaseController;

public class JobMainPageController extends BaseController {

    private static final String JOB_MAIN_CONTENT_URL = "/rabota/100/main/index";

    private static JobMainPageController mJobMainPageController;

    public static JobMainPageController getInstance(boolean isForceRecreate){
        if(mJobMainPageController == null || isForceRecreate) {
            mJobMainPageController = new JobMainPageController();
        }
        return mJobMainPageController;
    }

    public void getMainContentList(){
        getRequestNewAPI(JOB_MAIN_CONTENT_URL, JobMainPageResponse.class);
    }

    @Override
    public void destroy() {
        mJobMainPageController = null;
    }
}
