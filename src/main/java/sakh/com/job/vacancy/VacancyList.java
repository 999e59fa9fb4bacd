/*
 * Maps one page of vacancy search results: a subscription flag, the total count, the listed
 * vacancies and the available search filters. Fields whose keys are missing stay false, 0 or null,
 * so either list can be null.
 */
package sakh.com.job.vacancy;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class VacancyList {

    @SerializedName("canSubscribe")
    private boolean canSubscribe;

    @SerializedName("vacancyCount")
    private int mVacancyCount;

    @SerializedName("vacancyList")
    private ArrayList<VacancyListItem> mVacancyList;

    @SerializedName("vacancyFilters")
    private ArrayList<SearchFilter> mFilters;

    public boolean isCanSubscribe() {
        return canSubscribe;
    }

    public int getVacancyCount() {
        return mVacancyCount;
    }

    public ArrayList<VacancyListItem> getVacancyList() {
        return mVacancyList;
    }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
