/*
 * Gson wrapper for the list reply: the JSON "response" object becomes an IndividualVacancyList
 * returned by getContent.
 */
package sakh.com.job.vacancy.individual;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class IndividualVacancyResponse extends BaseResponse {

    @SerializedName("response")
    private IndividualVacancyList individualVacancyList;

    @Override
    public IndividualVacancyList getContent() {
        return individualVacancyList;
    }
}
