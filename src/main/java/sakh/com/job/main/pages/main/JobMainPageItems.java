/*
 * Gson fills this class with the main-page body: six sections keyed by the names in
 * @SerializedName. Four list getters return null when their list is missing or empty, so
 * JobMainPageFragment can test each of those sections with one null check. The categories item and
 * the board list are returned as stored.
 */
package sakh.com.job.main.pages.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.job.company.Company;
import sakh.com.job.main.pages.main.categories.JobCategoriesItem;
import sakh.com.job.notifications.JobNotification;
import sakh.com.job.vacancy.VacancyListItem;
import sakh.com.job.vacancy.express.ExpressVacancy;
import sakh.com.job.vacancy.individual.IndividualVacancyItem;

public class JobMainPageItems {

    @SerializedName("boardList")
    private ArrayList<IndividualVacancyItem> individualVacancyItems;

    @SerializedName("categories")
    private JobCategoriesItem mJobCategoriesItem;

    @SerializedName("notificationList")
    private ArrayList<JobNotification> mNotificationList;

    @SerializedName("vacancyList")
    private ArrayList<VacancyListItem> mVacancyListItems;

    @SerializedName("companyList")
    private ArrayList<Company> mCompanyItems;

    @SerializedName("expressVacancies")
    private ArrayList<ExpressVacancy> mExpressVacancyItems;

    public JobCategoriesItem getJobCategoriesItem() {
        return mJobCategoriesItem;
    }

    public ArrayList<JobNotification> getNotificationList() {
        // For example, an empty "notificationList" in the JSON becomes an empty ArrayList here,
        // and this getter turns it into null.
        return mNotificationList != null && mNotificationList.size() > 0 ? mNotificationList : null;
    }

    public ArrayList<VacancyListItem> getVacancyListItems() {
        return mVacancyListItems != null && mVacancyListItems.size() > 0 ? mVacancyListItems : null;
    }

    public ArrayList<Company> getCompanyItems() {
        return mCompanyItems != null && mCompanyItems.size() > 0 ? mCompanyItems : null;
    }

    public ArrayList<ExpressVacancy> getExpressVacancyItems() {
        return mExpressVacancyItems != null && mExpressVacancyItems.size() > 0 ? mExpressVacancyItems : null;
    }

    public ArrayList<IndividualVacancyItem> getIndividualVacancyItems() {
        // There is no emptiness check here, so an empty "boardList" comes back as an empty list,
        // not null.
        return individualVacancyItems;
    }
}
