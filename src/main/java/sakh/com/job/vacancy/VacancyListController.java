/*
 * Builds vacancy-list request paths and hands them to the inherited getRequestNewAPI, with
 * VacancyListItemsResponse as the expected reply type. One static instance is shared; getInstance
 * creates or replaces it, and destroy clears it. Callers pass param as a ready query string, and
 * the overloads append offset and period after it.
 */
package sakh.com.job.vacancy;

import sakh.com.main.BaseController;

public class VacancyListController extends BaseController {

    private static final String URL_VACANCY_LIST
            = "/rabota/100/vacancy/list";



    private static VacancyListController mVacancyListController;

    /**
     * Passing true discards any existing instance and starts a fresh one. Passing false reuses the
     * current instance, creating one only when none exists or destroy has cleared it.
     */
    public static VacancyListController getInstance(boolean newTask) {
        if (mVacancyListController == null || newTask)
            mVacancyListController = new VacancyListController();

        return mVacancyListController;
    }

    public void getVacancyList(String param) {
        String url = String.format("%s/%s",
                URL_VACANCY_LIST,
                param);
        getRequestNewAPI(url, VacancyListItemsResponse.class);
    }

    public void getVacancyList(String param, String period) {
        // A null or empty param becomes "?", so the appended "&period=" still follows a query
        // start: null with period "week" gives "/rabota/100/vacancy/list/?&period=week".
        String url = String.format("%s/%s&period=%s",
                URL_VACANCY_LIST,
                param != null && !param.isEmpty() ? param : "?",
                period);
        getRequestNewAPI(url, VacancyListItemsResponse.class);
    }

    public void getVacancyList(String param, int offset) {
        String url = String.format("%s/%s&offset=%s",
                URL_VACANCY_LIST,
                param != null && !param.isEmpty() ? param : "?",
                offset);
        getRequestNewAPI(url, VacancyListItemsResponse.class);
    }

    public void getVacancyList(String param, int offset, String period) {
        String url = String.format("%s/%s&offset=%s&period=%s",
                URL_VACANCY_LIST,
                param != null && !param.isEmpty() ? param : "?",
                offset,
                period);
        getRequestNewAPI(url, VacancyListItemsResponse.class);
    }

    @Override
    public void destroy() {
        mVacancyListController = null;
    }
}
