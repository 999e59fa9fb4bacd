/*
 * Builds the company-vacancies path from the company id, and from an offset for later pages, then
 * sends it through getRequestNewAPI, which parses the reply as VacancyListItemsResponse. A single
 * instance lives in a static field: getInstance(true) replaces it, and destroy clears it so the
 * next getInstance builds a fresh one.
 */
package sakh.com.job.company;

import sakh.com.job.vacancy.VacancyListItemsResponse;
import sakh.com.main.BaseController;

/**
 * Loads one company's vacancies a page at a time; the result is a VacancyList.
 */
public class CompanyVacancyListController extends BaseController {

    private static final String URL_COMPANY_VACANCIES = "/rabota/100/company/vacancies?id=%s";
    private static final String URL_COMPANY_VACANCIES_OFFSET = "/rabota/100/company/vacancies?id=%s&offset=%s";

    private static CompanyVacancyListController companyVacancyListController;

    public static CompanyVacancyListController getInstance(boolean isCreate) {
        if (companyVacancyListController == null || isCreate) {
            companyVacancyListController = new CompanyVacancyListController();
        }
        return companyVacancyListController;
    }

    public void getCompanyVacancyList(String companyId) {
        getRequestNewAPI(String.format(URL_COMPANY_VACANCIES, companyId), VacancyListItemsResponse.class);
    }

    /**
     * offset is the number of vacancies already shown.
     */
    public void getCompanyVacancyList(String companyId, int offset) {
        // For example, companyId "7" with offset 20 gives ".../company/vacancies?id=7&offset=20";
        // %s writes the int as plain decimal text.
        getRequestNewAPI(String.format(URL_COMPANY_VACANCIES_OFFSET, companyId, offset), VacancyListItemsResponse.class);
    }

    @Override
    public void destroy() {
        companyVacancyListController = null;
    }
}
