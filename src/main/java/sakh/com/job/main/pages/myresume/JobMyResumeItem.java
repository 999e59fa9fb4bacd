/*
 * Holds one entry of the user's resume list, with its fields filled by Gson from the JSON keys
 * named in each annotation. Keys that are absent leave the defaults: null for strings, 0 for
 * counters and false for the flag. The class adds no logic beyond read-only getters.
 */
package sakh.com.job.main.pages.myresume;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class JobMyResumeItem extends ItemWithAdvert {
    public static final String STATUS_OFF = "off";

    @SerializedName("resumeId")
    private String resumeId;
    @SerializedName("title")
    private String title;
    @SerializedName("shows")
    private int shows;
    @SerializedName("showsContact")
    private int showsContact;
    @SerializedName("showStatus")
    private String showStatus;
    /**
     * The update time is kept as the raw string from the JSON and is not parsed here.
     */
    @SerializedName("updateAt")
    private String updateAt;
    @SerializedName("totalInvitedCount")
    private int totalInvitedCount;
    @SerializedName("newInvitedCount")
    private int newInvitedCount;
    /**
     * The JSON key keeps the "is" prefix, and the getter reuses the field name unchanged.
     */
    @SerializedName("isModerationNotNormal")
    private boolean isModerationNotNormal;
    @SerializedName("moderationStatus")
    private String moderationStatus;
    @SerializedName("moderationError")
    private String moderationError;
    @SerializedName("status")
    private String status;
    @SerializedName("salary")
    private String salary;
    @SerializedName("cityName")
    private String cityName;

    public String getResumeId() {
        return resumeId;
    }

    public String getTitle() {
        return title;
    }

    public int getShows() {
        return shows;
    }

    public int getShowsContact() {
        return showsContact;
    }

    public String getShowStatus() {
        return showStatus;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public int getTotalInvitedCount() {
        return totalInvitedCount;
    }

    public int getNewInvitedCount() {
        return newInvitedCount;
    }

    public boolean isModerationNotNormal() {
        return isModerationNotNormal;
    }

    public String getModerationStatus() {
        return moderationStatus;
    }

    public String getModerationError() {
        return moderationError;
    }

    public String getSalary() {
        return salary;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStatus() {
        return status;
    }
}
