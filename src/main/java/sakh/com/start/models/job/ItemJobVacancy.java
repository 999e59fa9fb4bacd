/*
 * Job item for a vacancy, tagged ListItemType.VacancyItem in its constructor; it adds the
 * company_name and salary values, both read from JSON as strings.
 */
package sakh.com.start.models.job;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.ListItemType;

public class ItemJobVacancy extends ItemJob {

    @SerializedName("company_name")
    private String mCompanyName;

    @SerializedName("salary")
    private String mSalary;

    public ItemJobVacancy(){
        setType(ListItemType.VacancyItem);
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getSalary() {
        return mSalary;
    }
}
