/*
 * Singleton that requests a listing's details through the inherited getRequest and asks for an
 * EstateDetailsResponse; for example, id 42 gives /dom/id/42.
 */
package sakh.com.estate.details;

import sakh.com.main.BaseController;

public class EstateDetailsController extends BaseController {
    private static EstateDetailsController estateDetailsController;
    private static final String ESTATE_DETAILS_URL = "/dom/id/%s";

    public static EstateDetailsController getInstance(boolean refresh) {
        // Passing refresh as true always replaces the instance, and destroy clears it so that the
        // next call creates a new one.
        if (estateDetailsController == null || refresh) {
            estateDetailsController = new EstateDetailsController();
        }
        return estateDetailsController;
    }

    public void getEstateDetails(String adsId) {
        String requestUrl = String.format(ESTATE_DETAILS_URL, adsId);
        getRequest(requestUrl, EstateDetailsResponse.class);
    }

    public void destroy() {
        estateDetailsController = null;
    }

}
