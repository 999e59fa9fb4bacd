/*
 * Job item for a resume, tagged ListItemType.ResumeItem in its constructor, with salary and text
 * strings read from JSON.
 */
package sakh.com.start.models.job;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.ListItemType;

public class ItemJobResume extends ItemJob {

    /**
     * The JSON key image_url is read into this avatar field, which getAvatarUrl returns.
     */
    @SerializedName("image_url")
    private String mAvatarUrl;

    @SerializedName("salary")
    private String mSalary;

    @SerializedName("text")
    private String mText;

    public ItemJobResume(){
        setType(ListItemType.ResumeItem);
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getText() {
        return mText;
    }

    public String getSalary() {
        return mSalary;
    }
}
