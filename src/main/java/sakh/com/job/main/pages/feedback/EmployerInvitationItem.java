/*
 * Holds one employer invitation parsed from JSON by Gson, each field bound to its annotated key,
 * and usable as a list item through ItemWithAdvert. Instances arrive in JobFeedback's
 * employerInvitation list. JobFeedbackListItem treats a section as invitations when its first item
 * is of this class.
 */
package sakh.com.job.main.pages.feedback;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class EmployerInvitationItem extends ItemWithAdvert {
    /**
     * Named values for the status field, running from -1 to 2; a status outside that range has no
     * name here.
     */
    public static final int CANCELED = 2;
    public static final int WATCHED = 1;
    public static final int DELIVERED = 0;
    public static final int DELETED = -1;

    @SerializedName("invitationId")
    private int invitationId;

    @SerializedName("position")
    private String position;

    @SerializedName("vacancyId")
    private String vacancyId;

    @SerializedName("company")
    private String company;

    @SerializedName("companyPath")
    private String companyPath;

    @SerializedName("status")
    private int status;

    @SerializedName("updatedAt")
    private String updatedAt;

    @SerializedName("invitationText")
    private String invitationText;

    @SerializedName("invitationTitle")
    private String invitationTitle;

    /**************************************** Getters ****************************************/
    public int getInvitationId() {
        return invitationId;
    }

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

    /**
     * The only setter in the class, so status is the one field that can change after parsing, for
     * example to one of the constants above.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getInvitationText() {
        return invitationText;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }
}
