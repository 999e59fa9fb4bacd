/*
 * Loads auto-parts catalog categories through one shared static instance. getInstance reuses that
 * instance or replaces it. getPartsCategories builds a relative path and issues a GET whose
 * response is parsed as MarketCategoryResponse, and destroy clears the static reference so the
 * next getInstance builds a new one.
 */
package sakh.com.auto.autoparts;

import sakh.com.main.BaseController;
import sakh.com.market.MarketCategoryResponse;

public class AutoPartsCategoriesController extends BaseController {
    private static final String GET_PARTS_CATEGORIES_URL = "/automarket/%s";
    private static AutoPartsCategoriesController autoPartsCategoriesController;

    /**
     * Passing true always replaces the held instance. Passing false reuses the existing one, or
     * creates one if destroy has cleared it.
     */
    public static AutoPartsCategoriesController getInstance(boolean isNew) {
        if (autoPartsCategoriesController == null || isNew) {
            autoPartsCategoriesController = new AutoPartsCategoriesController();
        }
        return autoPartsCategoriesController;
    }

    public void getPartsCategories(String url) {
        // The argument fills the %s slot, so an empty string requests "/automarket/", the catalog
        // root.
        getRequest(String.format(GET_PARTS_CATEGORIES_URL, url), MarketCategoryResponse.class);
    }

    @Override
    public void destroy() {
        autoPartsCategoriesController = null;
    }
}
