/*
 * Keeps one shared controller for the estate main page in a static field; getInstance reuses it
 * unless newInstance is true, getEstateMainPage requests /dom/main parsed as
 * EstateMainPageResponse, and destroy clears the field.
 */
package sakh.com.estate.main;

import sakh.com.main.BaseController;

public class EstateMainPageController extends BaseController {
    private static final String GET_ESTATE_MAIN_PAGE_URL = "/dom/main";

    private static EstateMainPageController estateMainPageController;

    public static EstateMainPageController getInstance(boolean newInstance) {
        if (estateMainPageController == null || newInstance) {
            estateMainPageController = new EstateMainPageController();
        }

        return estateMainPageController;
    }

    public void getEstateMainPage() {
        getRequest(GET_ESTATE_MAIN_PAGE_URL, EstateMainPageResponse.class);
    }

    @Override
    public void destroy() {
        estateMainPageController = null;
    }
}
