/*
 * Gson wrapper for the send reply; its "response" string is the content whose String type the
 * fragment treats as a completed send.
 */
package sakh.com.job.vacancy.acceptance;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class VacancyOkResponse extends BaseResponse {
    @SerializedName("response")
    private String response;

    @Override
    public String getContent() {
        return response;
    }
}
