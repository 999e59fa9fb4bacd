/*
 * Requests the express vacancy list from the newer API, either the first page or the page after a
 * given offset, through BaseController. BaseController parses the reply as an
 * ExpressVacancyListResponse and notifies observers. One instance is shared through a static
 * field; getInstance(true) replaces it and destroy clears it.
 */
package sakh.com.job.vacancy.express;

import sakh.com.main.BaseController;

/**
 * Loads the express vacancies a page at a time; the result is an ExpressVacancyList.
 */
public class ExpressVacancyListController extends BaseController {

    private static final String EXPRESS_VACANCY_LIST_URL = "/rabota/100/vacancy/express";
    /**
     * The offset is formatted with %s, so an int offset of 20 gives
     * /rabota/100/vacancy/express?offset=20 after API_URL.
     */
    private static final String EXPRESS_VACANCY_LIST_OFFSET_URL = "/rabota/100/vacancy/express?offset=%s";

    private static ExpressVacancyListController expressVacancyListController;

    public static ExpressVacancyListController getInstance(boolean isCreate) {
        // With isCreate the field gets a fresh controller that has no observers and no last
        // result; the previous instance is only replaced, not destroyed.
        if (expressVacancyListController == null || isCreate) {
            expressVacancyListController = new ExpressVacancyListController();
        }
        return expressVacancyListController;
    }

    public void getExpressVacancyList() {
        getRequestNewAPI(EXPRESS_VACANCY_LIST_URL, ExpressVacancyListResponse.class);
    }

    /**
     * offset is the number of vacancies already shown.
     */
    public void getExpressVacancyList(int offset) {
        getRequestNewAPI(String.format(EXPRESS_VACANCY_LIST_OFFSET_URL, offset), ExpressVacancyListResponse.class);
    }

    @Override
    public void destroy() {
        expressVacancyListController = null;
    }
}
