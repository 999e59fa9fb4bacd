/*
 * Gson-mapped payload of one load: the total response count plus the batch of items just fetched.
 */
package sakh.com.job.main.pages.feedback.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sakh.com.job.main.pages.feedback.CandidateResponseItem;

public class JobResponseList {

    /**
     * Total across all pages; the fragment compares it with the items already loaded to decide
     * when paging stops.
     */
    @SerializedName("candidateResponseCount")
    private int count;

    @SerializedName("candidateResponseList")
    private List<CandidateResponseItem> responseItemList;

    public int getCount() {
        return count;
    }

    public List<CandidateResponseItem> getResponseItemList() {
        return responseItemList;
    }
}
