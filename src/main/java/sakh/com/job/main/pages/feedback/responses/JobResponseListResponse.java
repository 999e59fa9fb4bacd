/*
 * Envelope for the response-list request: Gson fills in the "response" object, and getContent
 * returns that JobResponseList.
 */
package sakh.com.job.main.pages.feedback.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobResponseListResponse extends BaseResponse {

    @SerializedName("response")
    private JobResponseList responseList;


    @Override
    public JobResponseList getContent() {
        return responseList;
    }

}
