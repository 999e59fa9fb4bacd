/*
 * Gson response wrapper whose "response" object is read into a CandidateResponseItem and returned
 * by getContent, replacing the base type.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

import sakh.com.job.main.pages.feedback.CandidateResponseItem;
import sakh.com.main.BaseResponse;

public class JobResponseDetailsResponse extends BaseResponse {

    @SerializedName("response")
    private CandidateResponseItem candidateResponseItem;

    @Override
    public CandidateResponseItem getContent() {
        return candidateResponseItem;
    }
}
