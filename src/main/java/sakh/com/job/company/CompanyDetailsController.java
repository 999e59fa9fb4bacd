/*
 * Keeps one shared controller for company details that fragments fetch, recreate or clear. A
 * request puts the company id into the details path and passes it, with the response class, to the
 * base request method.
 */
package sakh.com.job.company;

import sakh.com.main.BaseController;

public class CompanyDetailsController extends BaseController {
    private static CompanyDetailsController companyDetailsController;

    private static final String URL_COMPANY_DETAILS = "/rabota/100/company/view?id=%s";

    /**
     * Passing true discards any existing instance together with its state; callers pass true on a
     * fresh start and false on restore to keep an already loaded result.
     */
    public static CompanyDetailsController getInstance(boolean isCreate){
        if (companyDetailsController == null || isCreate){
            companyDetailsController = new CompanyDetailsController();
        }
        return companyDetailsController;
    }

    public void getCompanyDetails(String companyID){
        String url = String.format(URL_COMPANY_DETAILS, companyID);
        getRequestNewAPI(url, CompanyDetailsResponse.class);
    }

    @Override
    public void destroy(){
        // Only clears the static reference, so the next getInstance call builds a new controller
        // whatever flag it gets.
        companyDetailsController = null;
    }
}
