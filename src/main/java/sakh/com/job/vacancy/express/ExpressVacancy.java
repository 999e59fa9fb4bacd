/*
 * Gson model for one express vacancy: the JSON keys named in @SerializedName fill the five string
 * fields, and the getters expose them unchanged. It extends ItemWithAdvert so the adapter can hold
 * it in its item list.
 */
package sakh.com.job.vacancy.express;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class ExpressVacancy extends ItemWithAdvert {

    /**
     * Passed as the "details_id" extra when the holder opens the details screen.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("position")
    private String position;

    @SerializedName("salary")
    private String salary;

    @SerializedName("companyName")
    private String companyName;

    /**
     * Shown as received, with no date parsing.
     */
    @SerializedName("updatedAt")
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public String getSalary() {
        return salary;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
