/*
 * Gson model for the estate main page reply; the JSON "content" array becomes a list of estate
 * sections, returned through the BaseResponse getContent override.
 */
package sakh.com.estate.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.estate.sections.EstateSection;
import sakh.com.main.BaseResponse;
import sakh.com.recyclers.items.ItemWithAdvert;

public class EstateMainPageResponse extends BaseResponse {

    @SerializedName("content") private ArrayList<EstateSection<ItemWithAdvert>> mEstateSections;

    @Override
    public ArrayList<EstateSection<ItemWithAdvert>> getContent() {
        return mEstateSections;
    }
}
