package sakh.com.business;

import sakh.com.main.BaseController;

/**
 * Loads one company by the path a search result gives for it. The answer has the form of a
 * companies list page, with the company first.
 */
public class CompanyDetailsController extends BaseController {

    public void getCompanyDetails(String path) {
        getRequest(path, CompaniesItemsResponse.class);
    }
}
