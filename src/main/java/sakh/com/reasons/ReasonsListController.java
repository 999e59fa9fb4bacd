/*
 * Loads the complaint reasons by requesting the given URL through the base controller, with
 * ReasonsResponse as the response type. One instance lives in a static field: getInstance(true)
 * always makes a new one, and destroy clears it.
 */
package sakh.com.reasons;

import sakh.com.main.BaseController;

public class ReasonsListController extends BaseController {
    private static ReasonsListController mReasonsListController;

    public static ReasonsListController getInstance(boolean isFirstCreated) {
        if ((mReasonsListController == null) || isFirstCreated) {
            mReasonsListController = new ReasonsListController();
        }

        return mReasonsListController;
    }
    public void getReasonsList(String urlReasonsList) {
        getRequestDirectUrl(urlReasonsList, ReasonsResponse.class);
    }

    @Override
    public void destroy() {
        mReasonsListController = null;
    }
}
