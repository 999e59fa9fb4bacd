/*
 * Holds the cover-letter details of one job response, filled by Gson from the annotated JSON keys.
 * The escort details fragment uses the title, text, vacancy id and contact-hidden flag, while the
 * response and resume ids are only exposed through getters. Missing keys keep Java defaults.
 */
package sakh.com.job.notifications.escort;

import com.google.gson.annotations.SerializedName;

public class ResponseEscortDetails {
    @SerializedName("isContactInfoHidden")
    private boolean isContactInfoHidden;

    @SerializedName("responseTitle")
    private String responseTitle;

    @SerializedName("responseText")
    private String responseText;

    @SerializedName("vacancyId")
    private String vacancyId;

    @SerializedName("responseId")
    private int responseId;

    @SerializedName("resumeId")
    private int resumeId;

    public ResponseEscortDetails() {
    }

    public int getResponseId() {
        return responseId;
    }

    public String getVacancyId() {
        return vacancyId;
    }

    public String getResponseTitle() {
        return responseTitle;
    }

    public String getResponseText() {
        return responseText;
    }

    public boolean isContactInfoHidden() {
        return isContactInfoHidden;
    }

    public int getResumeId() {
        return resumeId;
    }
}
