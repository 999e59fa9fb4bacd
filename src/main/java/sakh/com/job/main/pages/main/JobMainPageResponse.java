/*
 * Wraps the main-page reply: Gson fills the "response" object, and getContent returns it typed as
 * JobMainPageItems.
 */
package sakh.com.job.main.pages.main;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobMainPageResponse extends BaseResponse {

    @SerializedName("response")
    private JobMainPageItems mJobMainPageItems;

    @Override
    public JobMainPageItems getContent() {
        return mJobMainPageItems;
    }
}
