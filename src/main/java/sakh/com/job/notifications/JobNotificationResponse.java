/*
 * Job notification for a response. It adds the response id and title, read from the "responseId"
 * and "responseTitle" keys.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

public class JobNotificationResponse extends JobNotification {

    @SerializedName("responseId")
    private int responseId;
    @SerializedName("responseTitle")
    private String responseTitle;

    public int getResponseId() {
        return responseId;
    }

    public String getResponseTitle() {
        return responseTitle;
    }
}
