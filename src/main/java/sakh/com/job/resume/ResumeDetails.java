/*
 * Holds one resume's details as decoded from JSON by Gson, with each field bound to a JSON key
 * through @SerializedName, so field names and keys can differ. There are no setters: Gson fills
 * the fields reflectively, and the rest of the code only reads them through getters.
 * ResumeDetailsResponse carries an instance under its "response" key, and ResumeDetailsFragment
 * renders it. A key absent from the JSON leaves its field at the Java default, which is null for
 * objects and false for booleans.
 */
package sakh.com.job.resume;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.ShareData;

public class ResumeDetails {
    @SerializedName("resumeId")
    private String mResumeId;

    /**
     * ResumeDetailsFragment shows the report-violation menu item only when this is false, so
     * viewers cannot report their own resume.
     */
    @SerializedName("isMine")
    private boolean mIsMine;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("salary")
    private String mSalary;

    /**
     * Image URLs. The fragment shows the first one as a circular photo, passes the whole list to
     * the gallery, and treats a null list the same as an empty one.
     */
    @SerializedName("imageList")
    private ArrayList<String> mImagesList;

    @SerializedName("updatedAt")
    private String mUpdatedAt;

    @SerializedName("fio")
    private String mFullName;

    @SerializedName("age")
    private String mAge;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("familyStatus")
    private String mFamilyStatus;

    @SerializedName("citizenship")
    private String mCitizenship;

    @SerializedName("cityPath")
    private String mCityPath;

    @SerializedName("cityName")
    private String mCityName;

    @SerializedName("education")
    private String mEducation;

    @SerializedName("educationOther")
    private String mEducationOther;

    @SerializedName("about")
    private String mAbout;

    @SerializedName("schedule")
    private String mSchedule;

    @SerializedName("experience")
    private String mExperience;

    @SerializedName("previousWorkplaces")
    private String mPreviousWorkplaces;

    /**
     * Holds HTML markup that the fragment renders with Html.fromHtml instead of as plain text.
     * lastSeen is rendered the same way, and a null lastSeen hides its view.
     */
    @SerializedName("formattedDates")
    private String formattedDates;

    @SerializedName("createdAt")
    private String createdAt;

    @SerializedName("lastSeen")
    private String lastSeen;

    /**
     * When true, the fragment hides the contacts button. When canSendInvitation is false, the
     * contacts and invite buttons are both hidden whatever this flag says.
     */
    @SerializedName("isContactInfoHidden")
    private boolean isContactInfoHidden;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("canSendInvitation")
    private boolean canSendInvitation;

    /**
     * Bound to the "sharing" key, read back through getShareItem, and handed to setShareData by
     * the fragment.
     */
    @SerializedName("sharing")
    private ShareData shareData;

    @SerializedName("isModerationNotNormal")
    private boolean isModerationNotNormal;

    @SerializedName("moderationStatus")
    private String moderationStatus;

    /**
     * Bound to the "moderationStatusDescription" key, so the JSON name and the field name differ.
     * A rename must keep the annotation string.
     */
    @SerializedName("moderationStatusDescription")
    private String moderationError;

    /**
     * A non-null value makes the invite button show this text in a dialog instead of opening the
     * invitation screen. Its getter is getInvitationErrorText, not a name matching the field.
     */
    @SerializedName("invitationError")
    private String invitationError;

    @SerializedName("showStatus")
    private String showStatus;

    @SerializedName("status")
    private ResumeStatus resumeStatus;

    @SerializedName("isPaid")
    private boolean isPaid;

    public String getFormattedDates() {
        return formattedDates;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getResumeId() {
        return mResumeId;
    }

    public boolean isMine() {
        return mIsMine;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSalary() {
        return mSalary;
    }

    public ArrayList<String> getImagesList() {
        return mImagesList;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getAge() {
        return mAge;
    }

    public String getGender() {
        return mGender;
    }

    public String getFamilyStatus() {
        return mFamilyStatus;
    }

    public String getCitizenship() {
        return mCitizenship;
    }

    public String getCityPath() {
        return mCityPath;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getEducation() {
        return mEducation;
    }

    public String getEducationOther() {
        return mEducationOther;
    }

    public String getAbout() {
        return mAbout;
    }

    public String getExperience() {
        return mExperience;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getPreviousWorkplaces() {
        return mPreviousWorkplaces;
    }

    public String getSchedule() {
        return mSchedule;
    }

    public ResumeStatus getResumeStatus() {
        return resumeStatus;
    }

    public String getShowStatus() {
        return showStatus;
    }

    public boolean isContactInfoHidden() {
        return isContactInfoHidden;
    }

    public boolean isCanSendInvitation() {
        return canSendInvitation;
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

    public String getInvitationErrorText() {
        return invitationError;
    }

    public ShareData getShareItem() {
        return shareData;
    }
}
