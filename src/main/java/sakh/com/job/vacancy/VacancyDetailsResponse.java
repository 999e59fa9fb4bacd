/*
 * Maps the vacancy details reply: Gson fills the inherited BaseResponse fields and places the JSON
 * object under "response" into a VacancyDetails, which getContent returns, or null when that key
 * is absent.
 */
package sakh.com.job.vacancy;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Vacancy details server response
 */
public class VacancyDetailsResponse extends BaseResponse {

    @SerializedName("response")
    private VacancyDetails mVacancyDetails;

    @Override
    public VacancyDetails getContent() {
        return mVacancyDetails;
    }
}
