/*
 * Lazily created shared controller that requests a profile's main page sections, parsed as
 * MainPageResponse; destroy clears the shared instance so the next getInstance call makes a new
 * one.
 */
package sakh.com.market.sellers.business.controllers;

import sakh.com.main.BaseController;
import sakh.com.market.sellers.business.controllers.responses.MainPageResponse;

public class MainPageController extends BaseController {

    private static final String END_POINT = "/market/v2/profiles/%s/?[isSold=1]";
    private static MainPageController mainPageController;

    public static MainPageController getInstance() {
        if (mainPageController == null) {
            mainPageController = new MainPageController();
        }
        return mainPageController;
    }

    public void getData(final String id) {
        // Id "5" gives "/market/v2/profiles/5/?[isSold=1]"; the query part is fixed for every
        // call.
        getRequest(String.format(END_POINT, id), MainPageResponse.class);
    }

    @Override
    public void destroy() {
        mainPageController = null;
    }
}
