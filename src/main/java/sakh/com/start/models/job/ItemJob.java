package sakh.com.start.models.job;

import com.google.gson.annotations.SerializedName;

import sakh.com.start.models.StartListItem;

/**
 * Fields shared by the job entries of the start page and the search: vacancies, resumes and
 * companies. Wherever Gson reads an ItemJob (a job section's items and tabs, or a single result),
 * ItemJobDeserializer builds the subclass the entry's "type" names, as the job adapter and its view
 * holders expect.
 */
public abstract class ItemJob extends StartListItem {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }
}
