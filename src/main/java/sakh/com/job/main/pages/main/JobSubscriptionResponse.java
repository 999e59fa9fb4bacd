/*
 * Holds the reply to subscription calls: Gson stores the "response" field as a plain string, which
 * getContent returns.
 */
package sakh.com.job.main.pages.main;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobSubscriptionResponse extends BaseResponse {

    @SerializedName("response")
    private String response;

    @Override
    public String getContent() {
        return response;
    }
}
