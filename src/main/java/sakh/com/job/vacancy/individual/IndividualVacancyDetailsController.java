/*
 * Requests one private vacancy by its numeric id from the newer API; BaseController parses the
 * reply as an IndividualVacancyDetailsResponse and notifies observers. The instance is shared
 * through a static field that getInstance(true) replaces and destroy clears.
 */
package sakh.com.job.vacancy.individual;

import sakh.com.main.BaseController;

/**
 * Loads one private vacancy; the result is an IndividualVacancyDetails.
 */
public class IndividualVacancyDetailsController extends BaseController {

    private static final String INDIVIDUAL_VACANCY_DETAILS_URL = "/rabota/100/board/view?id=%s";

    private static IndividualVacancyDetailsController individualVacancyDetailsController;

    public static IndividualVacancyDetailsController getInstance(boolean isCreate) {
        if (individualVacancyDetailsController == null || isCreate) {
            individualVacancyDetailsController = new IndividualVacancyDetailsController();
        }
        return individualVacancyDetailsController;
    }

    public void getIndividualVacancyDetails(int id) {
        // An id of 42 gives /rabota/100/board/view?id=42, appended to API_URL.
        getRequestNewAPI(String.format(INDIVIDUAL_VACANCY_DETAILS_URL, id), IndividualVacancyDetailsResponse.class);
    }

    @Override
    public void destroy() {
        individualVacancyDetailsController = null;
    }
}
