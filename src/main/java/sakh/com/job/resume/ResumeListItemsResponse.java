/*
 * Reads the reply's "response" object as a ResumeList and returns it from getContent, as the type
 * the resume-list request parses into.
 */
package sakh.com.job.resume;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class ResumeListItemsResponse extends BaseResponse {

    @SerializedName("response")
    private ResumeList mResumeList;

    @Override
    public ResumeList getContent() {
        return mResumeList;
    }
}
