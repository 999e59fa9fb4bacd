/*
 * Reports the address the app now uses to the portal's legacy API as a GET with the address in the
 * query. The reply is parsed as a SimpleResponse and is not otherwise read here. One instance is
 * shared through a static field that destroy clears after cancelling any request.
 */
package sakh.com.main;

import android.net.Uri;

/**
 * Tells the portal which address the app has switched to.
 */
public class AppUtilsController extends BaseController {

    private static final String CONFIRM_ENDPOINT_URL = "/endpoint/confirm?endpoint=%s";

    private static AppUtilsController mAppUtilsController;

    public static AppUtilsController getInstance() {
        if (mAppUtilsController == null)
            mAppUtilsController = new AppUtilsController();
        return mAppUtilsController;
    }

    public void confirmChangeEndpoint(String endpoint) {
        // Uri.encode escapes characters such as ':' and '/', so the whole address stays a single
        // query value.
        getRequest(String.format(CONFIRM_ENDPOINT_URL, Uri.encode(endpoint)), SimpleResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        mAppUtilsController = null;
    }
}
