/*
 * Requests the fixed advert list endpoint through BaseController's getRequest, parsed as
 * AdverseListResponse; getInstance returns a shared controller, building a new one when none
 * exists or isNew is true, and destroy clears it.
 */
package sakh.com.adverse.controllers;

import sakh.com.adverse.responses.AdverseListResponse;
import sakh.com.main.BaseController;

public class AdverseListController extends BaseController {
    private final static String ENDPOINT = "/adv/banner/?page=auto/3xx";

    private static AdverseListController mController;

    public static AdverseListController getInstance(boolean isNew) {
        if (mController == null || isNew) {
            mController = new AdverseListController();
        }

        return mController;
    }

    public void getContent() {
        getRequest(ENDPOINT, AdverseListResponse.class);
    }

    @Override
    public void destroy() {
        mController = null;
    }
}
