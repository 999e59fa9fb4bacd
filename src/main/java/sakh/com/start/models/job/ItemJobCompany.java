/*
 * Job item for a company, tagged ListItemType.CompanyItem in its constructor; it adds the
 * vacancies_count value as a string.
 */
package sakh.com.start.models.job;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.ListItemType;

public class ItemJobCompany extends ItemJob {

    @SerializedName("vacancies_count")
    private String mVacanciesCount;

    public ItemJobCompany() {
        setType(ListItemType.CompanyItem);
    }

    public String getVacanciesCount() {
        return mVacanciesCount;
    }
}
