/*
 * Common base of the job notification items. Gson fills the date string and the JSON "type" key,
 * which is stored as modelType.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class JobNotification extends ItemWithAdvert {

    @SerializedName("date")
    private String date;
    @SerializedName("type")
    private String modelType;

    public String getDate() {
        return date;
    }

    public String getModelType() {
        return modelType;
    }
}
