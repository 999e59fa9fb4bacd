/*
 * Keeps one shared controller instance for the business category request, so a recreated screen
 * can get back the same controller. getInstance(true) always replaces the instance, while
 * getInstance(false) reuses it if one exists. destroy clears the static reference so that the next
 * call builds a new one.
 */
package sakh.com.business;

import sakh.com.main.BaseController;

public class BusinessCategoriesController extends BaseController {

    private static final String BUSINESS_CATEGORIES_URL = "/biz/";
    private static BusinessCategoriesController businessCategoriesController;

    public static BusinessCategoriesController getInstance(boolean newInstance) {
        if (businessCategoriesController == null || newInstance) {
            businessCategoriesController = new BusinessCategoriesController();
        }

        return businessCategoriesController;
    }

    public void getCategories() {
        // Issues a GET to the catalog path relative to whatever base BaseController uses, parsing
        // the reply as BusinessCategoriesResponse.
        getRequest(BUSINESS_CATEGORIES_URL, BusinessCategoriesResponse.class);
    }

    public void destroy() {
        businessCategoriesController = null;
    }
}
