package sakh.com.job.main.pages.main.categories;

import com.google.gson.annotations.SerializedName;

/**
 * One popular category of the main page, from the "list" array of "categories".
 */
public class JobCategory {

    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
