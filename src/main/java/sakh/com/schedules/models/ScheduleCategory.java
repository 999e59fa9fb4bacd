package sakh.com.schedules.models;

import com.google.gson.annotations.SerializedName;

/**
 * A schedule category: its id for the category's schedule request and its tab name.
 */
public class ScheduleCategory {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
