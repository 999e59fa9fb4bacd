package sakh.com.job.vacancy.individual;

import sakh.com.main.BaseController;

/**
 * Loads the private (individual) vacancies for a period a page at a time; the result is an
 * IndividualVacancyList. period is a JobPeriodFilter name, e.g. "week".
 */
public class IndividualVacancyListController extends BaseController {

    private static final String INDIVIDUAL_VACANCY_LIST_URL = "/rabota/100/board/list?period=%s";
    private static final String INDIVIDUAL_VACANCY_LIST_OFFSET_URL = "/rabota/100/board/list?offset=%s&period=%s";

    private static IndividualVacancyListController individualVacancyListController;

    public static IndividualVacancyListController getInstance(boolean isCreate) {
        if (individualVacancyListController == null || isCreate) {
            individualVacancyListController = new IndividualVacancyListController();
        }
        return individualVacancyListController;
    }

    public void getIndividualVacancyList(String period) {
        getRequestNewAPI(String.format(INDIVIDUAL_VACANCY_LIST_URL, period), IndividualVacancyResponse.class);
    }

    /**
     * offset is the number of vacancies already shown.
     */
    public void getIndividualVacancyList(int offset, String period) {
        getRequestNewAPI(String.format(INDIVIDUAL_VACANCY_LIST_OFFSET_URL, offset, period), IndividualVacancyResponse.class);
    }

    @Override
    public void destroy() {
        individualVacancyListController = null;
    }
}
