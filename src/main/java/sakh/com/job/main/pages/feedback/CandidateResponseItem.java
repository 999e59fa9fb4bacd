/*
 * Holds one candidate response read from JSON by Gson, with each field bound to the key in its
 * annotation. Instances arrive in JobFeedback's candidateResponse list. Because the class extends
 * ItemWithAdvert, they go straight into the feedback page's item lists, where JobFeedbackListItem
 * recognises them by their class.
 */
package sakh.com.job.main.pages.feedback;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class CandidateResponseItem extends ItemWithAdvert {
    @SerializedName("position")
    private String position;

    @SerializedName("vacancyId")
    private String vacancyId;

    @SerializedName("company")
    private String company;

    @SerializedName("companyPath")
    private String companyPath;

    /**
     * Raw numeric status from the server; unlike EmployerInvitationItem, no named status values
     * are defined here and there is no setter.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("updatedAt")
    private String updatedAt;

    /**
     * Resume and response ids are ints, while vacancyId is kept as a string.
     */
    @SerializedName("resumeId")
    private int resumeId;

    @SerializedName("responseText")
    private String responseText;

    @SerializedName("responseId")
    private int responseId;

    @SerializedName("responseTitle")
    private String responseTitle;

    /**************************************** Getters ****************************************/
    public String getPosition() {
        return position;
    }

    public String getVacancyId() {
        return vacancyId;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyPath() {
        return companyPath;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getResumeId() {
        return resumeId;
    }

    public String getResponseText() {
        return responseText;
    }

    public int getResponseId() {
        return responseId;
    }

    public String getResponseTitle() {
        return responseTitle;
    }
}
