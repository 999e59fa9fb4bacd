/*
 * Parses the categories response; the "content" array becomes the category list, which is null
 * when the key is missing.
 */
package sakh.com.power.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;
import sakh.com.power.models.PowerCategory;

public class PowerCategoriesResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<PowerCategory> mPowerCategories;

    @Override
    public ArrayList<PowerCategory> getContent() {
        return mPowerCategories;
    }
}
