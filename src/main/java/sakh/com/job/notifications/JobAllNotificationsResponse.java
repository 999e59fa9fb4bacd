/*
 * Gson response wrapper: the JSON "response" object is read into a JobAllNotifications that
 * getContent returns. A setter lets code fill it directly.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobAllNotificationsResponse extends BaseResponse {

    @SerializedName("response")
    private JobAllNotifications mJobAllNotifications;

    @Override
    public JobAllNotifications getContent() {
        return mJobAllNotifications;
    }

    public void setJobAllNotifications(JobAllNotifications jobAllNotifications) {
        this.mJobAllNotifications = jobAllNotifications;
    }
}
