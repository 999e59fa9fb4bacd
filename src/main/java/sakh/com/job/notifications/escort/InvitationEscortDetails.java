/*
 * Holds the cover-letter details of one invitation, filled by Gson from the JSON keys named in
 * each annotation. The escort details fragment reads the title, text, vacancy id and
 * contact-hidden flag to fill its screen. Keys missing from the JSON leave the Java defaults.
 */
package sakh.com.job.notifications.escort;

import com.google.gson.annotations.SerializedName;

public class InvitationEscortDetails {
    @SerializedName("invitationText")
    private String invitationText;
    @SerializedName("vacancyId")
    private String vacancyId;
    @SerializedName("invitationTitle")
    private String invitationTitle;
    @SerializedName("isContactInfoHidden")
    private boolean isContactInfoHidden;
    @SerializedName("invitationId")
    private int invitationId;

    public InvitationEscortDetails() {
    }

    public int getInvitationId() {
        return invitationId;
    }

    public String getVacancyId() {
        return vacancyId;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }

    public String getInvitationText() {
        return invitationText;
    }

    public boolean isContactInfoHidden() {
        return isContactInfoHidden;
    }
}
