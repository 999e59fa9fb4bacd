/*
 * Loads one vacancy's details through the shared request machinery of BaseController, which
 * notifies the registered observers. A single instance is held in a static field; getInstance with
 * restart true or a null field makes a new one, and destroy clears the field so the next call
 * builds a fresh controller.
 */
package sakh.com.job.vacancy;

import sakh.com.main.BaseController;

/**
 * Vacancy details controller that gets the vacancy details info from the api and notifies observers
 */
public class VacancyDetailsController extends BaseController {

    private static VacancyDetailsController mVacancyDetailsController;

    private static final String URL_VACANCY_DETAILS = "/rabota/100/vacancy/view?id=%s";

    public static VacancyDetailsController getInstance(boolean restart) {
        if (mVacancyDetailsController == null || restart) {
            mVacancyDetailsController = new VacancyDetailsController();
        }
        return mVacancyDetailsController;
    }

    /**
     * For vacancyId "123" the path becomes "/rabota/100/vacancy/view?id=123"; the reply is mapped
     * to VacancyDetailsResponse.
     */
    public void getResumeDetails(String vacancyId) {
        getRequestNewAPI(String.format(URL_VACANCY_DETAILS, vacancyId), VacancyDetailsResponse.class);
    }

    @Override
    public void destroy() {
        mVacancyDetailsController = null;
    }
}
