/*
 * Gson wrapper whose "response" key is parsed into a VacancyList, returned by the covariant
 * getContent override.
 */
package sakh.com.job.vacancy;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class VacancyListItemsResponse extends BaseResponse {
    @SerializedName("response")
    private VacancyList mVacancyList;

    @Override
    public VacancyList getContent() {
        return mVacancyList;
    }
}
