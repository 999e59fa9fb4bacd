/*
 * Fetches the catalogue's company totals through one shared controller: getInstance hands it out
 * or replaces it, getCompaniesCount requests the counts, and destroy drops it.
 */
package sakh.com.business;

import sakh.com.main.BaseController;

/**
 * Loads the catalogue totals shown above the history list.
 */
public class BusinessCompaniesCountController extends BaseController {

    private static final String COMPANIES_COUNT_URL = "/biz/count/";

    private static BusinessCompaniesCountController businessCompaniesCountController;

    /**
     * Passing true replaces the cached controller, and the result it loaded, with a new one.
     */
    public static BusinessCompaniesCountController getInstance(boolean newInstance) {
        if (businessCompaniesCountController == null || newInstance) {
            businessCompaniesCountController = new BusinessCompaniesCountController();
        }

        return businessCompaniesCountController;
    }

    public void getCompaniesCount() {
        getRequest(COMPANIES_COUNT_URL, CompanyCountsResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        // With the shared reference cleared, the next getInstance call builds a fresh controller.
        businessCompaniesCountController = null;
    }
}
