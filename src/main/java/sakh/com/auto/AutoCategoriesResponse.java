/*
 * Gson reply for a categories page: its "content" array becomes the AutoCategoryItem rows that
 * getContent returns, or null if absent.
 */
package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class AutoCategoriesResponse extends BaseResponse {
    @SerializedName("content")
    private ArrayList<AutoCategoryItem> mItems;

    @Override
    public ArrayList<AutoCategoryItem> getContent() {
        return mItems;
    }
}
