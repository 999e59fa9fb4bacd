/*
 * Gson-mapped reply whose "content" object becomes a single `Schedule`, returned by the covariant
 * `getContent` override.
 */
package sakh.com.schedules.controllers.responses;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;
import sakh.com.schedules.models.Schedule;

public class SchedulesResponse extends BaseResponse {

    @SerializedName("content")
    private Schedule mSchedule;

    @Override
    public Schedule getContent() {
        return mSchedule;
    }
}
