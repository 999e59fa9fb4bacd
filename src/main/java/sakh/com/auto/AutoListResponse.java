/*
 * Gson reply for a car list page: "content" becomes the AutoListItems that AutoListController
 * reads, or null if absent.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class AutoListResponse extends BaseResponse {
    @SerializedName("content")
    private AutoListItems mAutoListItems;

    @Override
    public AutoListItems getContent() {
        return mAutoListItems;
    }
}
