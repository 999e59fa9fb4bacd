/*
 * Gson target for the advert list endpoint: the content array becomes a list of titled advert
 * groups, returned by the getContent override of BaseResponse.
 */
package sakh.com.adverse.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.adverse.models.AdverseItem;
import sakh.com.main.BaseResponse;

public class AdverseListResponse extends BaseResponse {
    @SerializedName("content")
    private ArrayList<AdverseItem> mItems;

    @Override
    public ArrayList<AdverseItem> getContent() {
        return mItems;
    }
}
