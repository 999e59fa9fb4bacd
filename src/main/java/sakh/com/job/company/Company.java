package sakh.com.job.company;

import com.google.gson.annotations.SerializedName;

/**
 * A company in the main page's company strip, as parsed by Gson from "companyList".
 */
public class Company {

    /**
     * Kept as text: it is passed on as the "company_id" string extra of the details screen.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("logoUrl")
    private String mLogoUrl;

    @SerializedName("vacancyCount")
    private int mVacancyCount;

    public String getId() {
        return mId;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public int getVacancyCount() {
        return mVacancyCount;
    }
}
