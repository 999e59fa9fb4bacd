/*
 * Gson envelope whose "response" key holds the ResumeDetails that getContent returns.
 */
package sakh.com.job.resume;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

class ResumeDetailsResponse extends BaseResponse {
    @SerializedName("response")
    private ResumeDetails mResumeDetails;

    @Override
    public ResumeDetails getContent() {
        return mResumeDetails;
    }
}
