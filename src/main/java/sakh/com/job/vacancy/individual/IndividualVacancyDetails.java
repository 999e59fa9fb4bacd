package sakh.com.job.vacancy.individual;

import com.google.gson.annotations.SerializedName;

/**
 * A private vacancy's details, parsed by Gson from the "response" object.
 */
public class IndividualVacancyDetails {

    /**
     * Kept as text: it is passed on as the id of the contacts dialog.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("position")
    private String position;

    @SerializedName("city")
    private String city;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("options")
    private String options;

    @SerializedName("description")
    private String description;

    public String getId() {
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

    public String getDescription() {
        return description;
    }
}
