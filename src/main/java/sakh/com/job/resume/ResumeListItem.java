/*
 * Holds one resume entry that Gson fills from the JSON keys named on each field, exposed through
 * read-only getters. It extends ItemWithAdvert so the list adapter's shared item list can hold it
 * next to other item types.
 */
package sakh.com.job.resume;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;

public class ResumeListItem extends ItemWithAdvert {

    @SerializedName("resumeId")
    private String mResumeId;

    @SerializedName("isMine")
    private boolean mIsMine;

    @SerializedName("isPaid")
    private boolean isPaid;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("salary")
    private String mSalary;

    /**
     * Stays null when the reply has no "imageList" key, so the list adapter checks for null before
     * it loads a photo.
     */
    @SerializedName("imageList")
    private ArrayList<String> mImagesList;

    /**
     * Kept as the raw string from the reply and shown unchanged as the row's date.
     */
    @SerializedName("updatedAt")
    private String mUpdatedAt;

    public String getResumeId() {
        return mResumeId;
    }

    public boolean isMine() {
        return mIsMine;
    }

    public boolean isPaid() {
        return isPaid;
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

}
