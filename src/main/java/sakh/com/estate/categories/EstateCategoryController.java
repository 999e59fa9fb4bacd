/*
 * Holds one shared controller in a static field that callers can replace or clear. It requests the
 * categories from the /dom path, with EstateCategoryResponse as the response type.
 */
package sakh.com.estate.categories;

import sakh.com.main.BaseController;

public class EstateCategoryController extends BaseController {
    private static EstateCategoryController estateCategoryController;

    private static final String GET_ESTATE_CATEGORIES_URL = "/dom";

    public static EstateCategoryController getInstance(boolean isNewInstance) {
        // Passing true always replaces the held instance; passing false creates one only when none
        // is held.
        if (estateCategoryController == null || isNewInstance) {
            estateCategoryController = new EstateCategoryController();
        }
        return estateCategoryController;
    }

    public EstateCategoryController() {

    }

    public void getEstateCategories() {
        getRequest(GET_ESTATE_CATEGORIES_URL, EstateCategoryResponse.class);
    }

    @Override
    public void destroy() {
        estateCategoryController = null;
    }
}
