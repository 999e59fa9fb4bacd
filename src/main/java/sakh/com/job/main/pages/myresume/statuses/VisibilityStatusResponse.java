/*
 * Gson wrapper: the JSON "response" object is parsed into a VisibilityStatusList, which getContent
 * returns in place of the BaseResponse content.
 */
package sakh.com.job.main.pages.myresume.statuses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class VisibilityStatusResponse extends BaseResponse {
    // obj with values
    @SerializedName("response")
    private VisibilityStatusList visibilityStatusList;

    @Override
    public VisibilityStatusList getContent() {
        return visibilityStatusList;
    }
}
