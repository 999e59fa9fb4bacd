/*
 * Holds one vacancy row as Gson fills it from the list reply. Each JSON key named in
 * @SerializedName maps to a private field, which is exposed through a read-only getter. The class
 * also inherits whatever ItemWithAdvert carries.
 */
package sakh.com.job.vacancy;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class VacancyListItem extends ItemWithAdvert {
    @SerializedName("vacancyId")
    private String mVacancyId;
    /**
     * A key missing from the JSON leaves these flags false and the string fields below null, so
     * callers must allow for null text.
     */
    @SerializedName("isMine")
    private boolean mIsMine;
    @SerializedName("isPaid")
    private boolean isPaid;
    @SerializedName("isExpress")
    private boolean isExpress;
    @SerializedName("isAvailableToHandicapped")
    private boolean isAvailableToHandicapped;
    @SerializedName("position")
    private String mPosition;
    @SerializedName("salary")
    private String mSalary;
    @SerializedName("companyName")
    private String mCompanyName;
    @SerializedName("cityName")
    private String mCityName;
    /**
     * Kept as the raw string sent by the server; no date parsing happens here.
     */
    @SerializedName("updatedAt")
    private String mUpdatedAt;
    @SerializedName("description")
    private String mDescription;

    public String getVacancyId() {
        return mVacancyId;
    }

    public boolean isMine() {
        return mIsMine;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public boolean isAvailableToHandicapped() {
        return isAvailableToHandicapped;
    }

    public boolean isExpress() {
        return isExpress;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getSalary() {
        return mSalary;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public String getDescription() {
        return mDescription;
    }
}
