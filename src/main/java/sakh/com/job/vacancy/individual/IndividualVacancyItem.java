/*
 * One row of the individual vacancy list as Gson reads it, each field filled from its annotated
 * key; the list holder shows these values and uses id to open the details screen.
 */
package sakh.com.job.vacancy.individual;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class IndividualVacancyItem extends ItemWithAdvert {

    @SerializedName("id")
    private int id;

    @SerializedName("position")
    private String position;

    @SerializedName("city")
    private String city;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("options")
    private String options;

    public int getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public String getCity() {
        return city;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getOptions() {
        return options;
    }
}
