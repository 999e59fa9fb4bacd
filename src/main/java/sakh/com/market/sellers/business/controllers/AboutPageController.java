package sakh.com.market.sellers.business.controllers;

import sakh.com.main.BaseController;
import sakh.com.market.sellers.business.controllers.responses.ProfileInfoResponse;

public class AboutPageController extends BaseController {

    /**
     * The profile id fills the single %s. A null id becomes the text "null" in the path.
     */
    private static final String END_POINT = "/market/v2/profiles/%s/about/";
    private static AboutPageController mAboutPageController;

    public static AboutPageController getInstance() {
        if (mAboutPageController == null) {
            mAboutPageController = new AboutPageController();
        }
        return mAboutPageController;
    }

    /**
     * Make request to ProfileInfoResponse
     * Last request is stored as result in controller
     */
    public void getContent(final String id) {
        getRequest(String.format(END_POINT, id), ProfileInfoResponse.class);
    }

    /**
     * Destroy controller if not using anymore
     */
    @Override
    public void destroy() {
        // Clearing the field makes the next getInstance build a fresh controller.
        mAboutPageController = null;
    }
}
