/*
 * Gson reply model for a main page: the JSON "response" array is bound to a list of Section
 * objects that getContent returns directly.
 */
package sakh.com.market.sellers.business.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;
import sakh.com.market.sellers.business.models.Section;

public class MainPageResponse extends BaseResponse {

    @SerializedName("response")
    private ArrayList<Section> mSections;

    @Override
    public ArrayList<Section> getContent() {
        return mSections;
    }
}
