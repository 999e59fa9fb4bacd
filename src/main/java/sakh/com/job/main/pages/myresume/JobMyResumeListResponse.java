/*
 * Gson model in which the JSON "response" field becomes a list of JobMyResumeItem, returned
 * through BaseResponse's getContent.
 */
package sakh.com.job.main.pages.myresume;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sakh.com.main.BaseResponse;

public class JobMyResumeListResponse extends BaseResponse {
    @SerializedName("response")
    private List<JobMyResumeItem> resumeList;

    @Override
    public List<JobMyResumeItem> getContent() {
        return resumeList;
    }
}
