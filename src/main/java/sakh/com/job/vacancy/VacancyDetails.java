/*
 * Holds one vacancy's details as Gson maps them from the JSON object under "response" in the
 * details reply; each field is filled from the JSON key in its annotation. VacancyDetailsFragment
 * reads these getters once a load succeeds, to fill its text views and to choose which buttons,
 * warnings and menu items to show. A key missing from the JSON leaves its field at the Java
 * default: null for strings, false for flags, 0 for the int.
 */
package sakh.com.job.vacancy;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.ShareData;

/**
 * Vacancy details model
 */
public class VacancyDetails {

    /**
     * Shown as "№ <id>" in the details screen and sent, with a "vacancy:" prefix, as the offer id
     * of a violation report.
     */
    @SerializedName("vacancyId")
    private String mVacancyId;

    /**
     * When true, the fragment shows its own-vacancy layout, hides the respond and contacts buttons
     * and hides the report menu item.
     */
    @SerializedName("isMine")
    private boolean mIsMine;

    @SerializedName("position")
    private String mPosition;

    /**
     * The fragment shows the salary line only when this is neither null nor empty.
     */
    @SerializedName("salary")
    private String mSalary;

    @SerializedName("updatedAt")
    private String mUpdatedAt;

    @SerializedName("companyName")
    private String mCompanyName;

    @SerializedName("categoryName")
    private String categoryName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("schedule")
    private String mSchedule;

    @SerializedName("education")
    private String mEducation;

    @SerializedName("experience")
    private String mExperience;

    @SerializedName("cityName")
    private String mCityName;

    @SerializedName("isAvailableToHandicapped")
    private boolean isAvailableToHandicapped;

    @SerializedName("isPaid")
    private boolean isPaid;

    @SerializedName("isContactInfoHidden")
    private boolean isContactInfoHidden;

    /**
     * When false, the fragment hides both the respond and contacts buttons, whatever the other
     * flags say.
     */
    @SerializedName("canSendResponse")
    private boolean canSendResponse;

    /**
     * Read only while responseError is non-null: it adds a button to the error dialog that opens
     * the user's resume list.
     */
    @SerializedName("noProperResume")
    private boolean noProperResume;

    /**
     * A non-null value makes the respond button show this text in a dialog instead of opening the
     * response screen.
     */
    @SerializedName("responseError")
    private String responseError;

    /**
     * Controls the visibility of the contacts-disabled warning layout.
     */
    @SerializedName("showInactiveWarning")
    private boolean showInactiveWarning;

    @SerializedName("sharing")
    private ShareData shareData;

    @SerializedName("companySlug")
    private String companySlug;

    @SerializedName("companyId")
    private int companyId;

    /* GETTERS */
    public String getVacancyId() {
        return mVacancyId;
    }

    public boolean isMine() {
        return mIsMine;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getSalary() {
        return mSalary;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSchedule() {
        return mSchedule;
    }

    public String getEducation() {
        return mEducation;
    }

    public String getExperience() {
        return mExperience;
    }

    public String getCityName() {
        return mCityName;
    }

    public boolean isContactInfoHidden() {
        return isContactInfoHidden;
    }

    public boolean isCanSendResponse() {
        return canSendResponse;
    }

    public boolean isShowInactiveWarning() {
        return showInactiveWarning;
    }

    public boolean isNoProperResume() {
        return noProperResume;
    }

    public String getResponseErrorText() {
        return responseError;
    }

    public ShareData getShareItem() {
        return shareData;
    }

    public boolean isAvailableToHandicapped() {
        return isAvailableToHandicapped;
    }
}
