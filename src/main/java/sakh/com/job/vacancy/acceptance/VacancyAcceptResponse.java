/*
 * Gson wrapper for the resume-list reply; its "response" object becomes the AvailableResume that
 * the fragment checks for in onSucceeded.
 */
package sakh.com.job.vacancy.acceptance;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class VacancyAcceptResponse extends BaseResponse {
    @SerializedName("response")
    private AvailableResume availableResume;

    @Override
    public AvailableResume getContent() {
        return availableResume;
    }
}
