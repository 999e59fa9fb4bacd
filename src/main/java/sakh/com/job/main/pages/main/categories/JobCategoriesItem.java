/*
 * Gson-mapped holder for a job categories block: "filterName" gives the filter's name and "list"
 * carries the JobCategory entries. It extends ItemWithAdvert, so it shares that base type.
 */
package sakh.com.job.main.pages.main.categories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.recyclers.items.ItemWithAdvert;

public class JobCategoriesItem extends ItemWithAdvert {

    @SerializedName("filterName")
    private String filterName;

    @SerializedName("list")
    private ArrayList<JobCategory> mJobCategories;

    public String getFilterName() {
        return filterName;
    }

    public ArrayList<JobCategory> getJobCategories() {
        return mJobCategories;
    }
}
