/*
 * Lazily created shared controller that fetches one portfolio example of a profile, filling both
 * ids into the endpoint and parsing the reply as ExampleDetailsResponse; destroy drops the shared
 * instance so the next getInstance call builds a new one.
 */
package sakh.com.market.sellers.business.controllers;

import sakh.com.main.BaseController;
import sakh.com.market.sellers.business.controllers.responses.ExampleDetailsResponse;

public class ExampleDetailsController extends BaseController {

    private static final String END_POINT = "/market/v2/profiles/%s/portfolio/%s/";

    private static ExampleDetailsController mExampleDetailsController;

    public static ExampleDetailsController getInstance() {
        if (mExampleDetailsController == null) {
            mExampleDetailsController = new ExampleDetailsController();
        }
        return mExampleDetailsController;
    }

    /**
     * Make request to ExampleDetailsResponse
     * Last request is stored as result in controller
     */
    public void getExampleDetails(final String profileId, final String exampleId) {
        // Profile "12" and example "7" give "/market/v2/profiles/12/portfolio/7/".
        getRequest(String.format(END_POINT, profileId, exampleId), ExampleDetailsResponse.class);
    }

    /**
     * Destroy controller if not using anymore
     */
    @Override
    public void destroy() {
        mExampleDetailsController = null;
    }
}
