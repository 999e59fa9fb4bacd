/*
 * Gson-mapped reply whose "content" array becomes a list of `ScheduleCategory`, returned through
 * the covariant `getContent` override. The list stays null when the key is absent.
 */
package sakh.com.schedules.controllers.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;
import sakh.com.schedules.models.ScheduleCategory;

public class ScheduleCategoriesResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<ScheduleCategory> mScheduleCategories;

    @Override
    public ArrayList<ScheduleCategory> getContent() {
        return mScheduleCategories;
    }
}
