/*
 * Gson model of a resume search result: the total count, the decoded items, the filters offered,
 * and whether subscribing is allowed, each read through a getter.
 */
package sakh.com.job.resume;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class ResumeList {
    @SerializedName("resumeCount")
    private int mResumeCount;

    @SerializedName("resumeList")
    private ArrayList<ResumeListItem> mResumeList;

    @SerializedName("resumeFilters")
    private ArrayList<SearchFilter> mFilters;

    @SerializedName("canSubscribe")
    private boolean canSubscribe;

    public boolean isCanSubscribe() {
        return canSubscribe;
    }

    /**
     * Comes from the "resumeCount" key and is separate from the size of the item list.
     */
    public int getResumeCount() {
        return mResumeCount;
    }

    public ArrayList<ResumeListItem> getResumeListItems() {
        return mResumeList;
    }

    public ArrayList<SearchFilter> getFilters() {
        return mFilters;
    }
}
