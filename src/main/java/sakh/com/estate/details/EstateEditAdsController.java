/*
 * Singleton that sends listing edit requests through the inherited getRequest, building each path
 * from an action word and the listing id; destroy drops the instance.
 */
package sakh.com.estate.details;

import sakh.com.main.BaseController;

public class EstateEditAdsController extends BaseController {
    private static EstateEditAdsController estateEditAdsController;
    private static final String ESTATE_EDIT_ADS_URL = "/dom/%s/%s";

    public static EstateEditAdsController getInstance() {
        if (estateEditAdsController == null) {
            estateEditAdsController = new EstateEditAdsController();
        }
        return estateEditAdsController;
    }

    public void editAds(final String editAction, String adsId) {
        // The action comes first, then the id: editAds("x", "42") gives /dom/x/42, and removeAds
        // builds the same path with the action delete.
        String requestUrl = String.format(ESTATE_EDIT_ADS_URL, editAction, adsId);
        getRequest(requestUrl, EstateEditAdsResponse.class);
    }

    public void removeAds(String adsId) {
        String requestUrl = String.format(ESTATE_EDIT_ADS_URL, "delete", adsId);
        getRequest(requestUrl, EstateEditAdsResponse.class);
    }

    public void destroy() {
        estateEditAdsController = null;
    }

}
