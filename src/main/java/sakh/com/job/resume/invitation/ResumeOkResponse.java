/*
 * Reads the reply's "response" value as a plain String, the result type the invite screen treats
 * as a sent invitation.
 */
package sakh.com.job.resume.invitation;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ResumeOkResponse extends BaseResponse {

    @SerializedName("response")
    private String response;

    @Override
    public String getContent() {
        return response;
    }

}
