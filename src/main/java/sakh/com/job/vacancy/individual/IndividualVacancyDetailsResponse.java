/*
 * Gson wrapper for the details reply: the JSON "response" object becomes an
 * IndividualVacancyDetails returned by getContent.
 */
package sakh.com.job.vacancy.individual;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class IndividualVacancyDetailsResponse extends BaseResponse {

    @SerializedName("response")
    private IndividualVacancyDetails individualVacancyDetails;

    @Override
    public IndividualVacancyDetails getContent() {
        return individualVacancyDetails;
    }
}
