/*
 * Response whose content key is parsed as a list of EstateCategory and returned by getContent.
 */
package sakh.com.estate.categories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class EstateCategoryResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<EstateCategory> mEstateCategories;

    @Override
    public ArrayList<EstateCategory> getContent() {
        return mEstateCategories;
    }
}
