/*
 * Gson target for a single-advert request: the content object becomes one AdverseData, returned by
 * the getContent override.
 */
package sakh.com.adverse.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.adverse.models.AdverseData;
import sakh.com.main.BaseResponse;

public class AdverseResponse extends BaseResponse {
    @SerializedName("content")
    private AdverseData mAdverseData;

    @Override
    public AdverseData getContent() {
        return mAdverseData;
    }
}
