/*
 * Response envelope whose "response" JSON key is parsed into an ExpressVacancyList and returned by
 * getContent.
 */
package sakh.com.job.vacancy.express;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ExpressVacancyListResponse extends BaseResponse {

    @SerializedName("response")
    private ExpressVacancyList expressVacancyList;

    @Override
    public ExpressVacancyList getContent() {
        return expressVacancyList;
    }
}
