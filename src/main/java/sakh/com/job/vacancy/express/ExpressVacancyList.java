/*
 * Gson model of the list payload: the server's total vacancy count plus one batch of vacancies.
 * The fragment uses the count for its header and to decide whether scrolling should request more.
 */
package sakh.com.job.vacancy.express;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Filled by Gson from the "response" key of ExpressVacancyListResponse.
 */
public class ExpressVacancyList {

    @SerializedName("expressVacancyCount")
    private int expressVacancyCount;

    @SerializedName("expressVacancyList")
    private List<ExpressVacancy> expressVacancyList;

    public int getExpressVacancyCount() {
        return expressVacancyCount;
    }

    public List<ExpressVacancy> getExpressVacancyList() {
        return expressVacancyList;
    }
}
