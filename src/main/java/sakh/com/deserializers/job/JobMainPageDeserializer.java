/*
 * Builds a JobMainPageResponse from a JSON envelope whose "response" object holds the job main
 * page sections: categories, notifications, vacancies, companies, express vacancies and board
 * entries. Each section is parsed through the Gson context and stored by reflection into a private
 * field of a JobMainPageItems. That object is then stored the same way into the response, followed
 * by the top-level error flag and message in the superclass. Every section has its own try block,
 * so a failing section is logged and its field stays unset while the other sections still fill in.
 */
package sakh.com.deserializers.job;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import sakh.com.job.company.Company;
import sakh.com.job.main.pages.main.JobMainPageItems;
import sakh.com.job.main.pages.main.JobMainPageResponse;
import sakh.com.job.main.pages.main.categories.JobCategoriesItem;
import sakh.com.job.notifications.JobNotification;
import sakh.com.job.notifications.JobNotificationInvitation;
import sakh.com.job.notifications.JobNotificationResponse;
import sakh.com.job.notifications.JobNotificationSubscription;
import sakh.com.job.vacancy.VacancyListItem;
import sakh.com.job.vacancy.express.ExpressVacancy;
import sakh.com.job.vacancy.individual.IndividualVacancyItem;

public class JobMainPageDeserializer implements JsonDeserializer<JobMainPageResponse> {
    @Override
    public JobMainPageResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JobMainPageResponse jobMainPageResponse = new JobMainPageResponse();
        JobMainPageItems jobMainPageItems = new JobMainPageItems();
        JsonObject responseObject = json.getAsJsonObject().getAsJsonObject("response");
        // Categories arrive as a single object, not as a list, and are parsed as one
        // JobCategoriesItem.
        try {
            Field mJobCategoriesItem = JobMainPageItems.class.getDeclaredField("mJobCategoriesItem");
            mJobCategoriesItem.setAccessible(true);
            mJobCategoriesItem.set(jobMainPageItems, context.deserialize(responseObject.getAsJsonObject("categories"), JobCategoriesItem.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            List<JobNotification> list = new ArrayList<>();
            // An explicit JSON null skips the loop and an empty list is stored. An absent key
            // gives a Java null, which is not a JsonNull, so the loop is entered, fails, and the
            // outer catch leaves mNotificationList unset.
            if (!(responseObject.get("notificationList") instanceof JsonNull)) {
                for (JsonElement it : responseObject.getAsJsonArray("notificationList")) {
                    try {
                        // Same routing as JobAllNotificationsDeserializer: subscription,
                        // invitation and response map to their subclasses, and any other type is
                        // logged and skipped.
                        switch (it.getAsJsonObject().get("type").getAsString()) {
                            case "subscription":
                                JobNotificationSubscription subscription = context.deserialize(it, JobNotificationSubscription.class);
                                list.add(subscription);
                                break;
                            case "invitation":
                                JobNotificationInvitation invitation = context.deserialize(it, JobNotificationInvitation.class);
                                list.add(invitation);
                                break;
                            case "response":
                                JobNotificationResponse response = context.deserialize(it, JobNotificationResponse.class);
                                list.add(response);

                                break;
                            default:
                                throw new Exception("Unknown notification type: " + it.getAsJsonObject().get("type").getAsString());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reflection finds the field by this string, "mNotificationList", not by the local
            // variable's name.
            Field mJobNotificationItems = JobMainPageItems.class.getDeclaredField("mNotificationList");
            mJobNotificationItems.setAccessible(true);
            mJobNotificationItems.set(jobMainPageItems, list);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayList<VacancyListItem> list = new ArrayList<>();
            // Unlike the next three sections, there is no null check here. A missing vacancyList
            // fails the whole block and leaves mVacancyListItems unset, while a single bad item is
            // only skipped.
            for (JsonElement it : responseObject.getAsJsonArray("vacancyList")) {
                try {
                    list.add(context.deserialize(it, VacancyListItem.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Field mVacancyListItems = JobMainPageItems.class.getDeclaredField("mVacancyListItems");
            mVacancyListItems.setAccessible(true);
            mVacancyListItems.set(jobMainPageItems, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getAsJsonArray returns null for an absent key, so the field is left untouched
            // instead of being set to an empty list. A JSON null in this place fails the cast and
            // is caught below.
            JsonArray array = responseObject.getAsJsonArray("companyList");
            if(array != null) {
                ArrayList<Company> list = new ArrayList<>();
                for (JsonElement it : array) {
                    try {
                        list.add(context.deserialize(it, Company.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Field mCompanyItems = JobMainPageItems.class.getDeclaredField("mCompanyItems");
                mCompanyItems.setAccessible(true);
                mCompanyItems.set(jobMainPageItems, list);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // Same pattern for express vacancies: an absent array leaves mExpressVacancyItems
            // unset, and unparsable items are dropped one at a time.
            JsonArray array = responseObject.getAsJsonArray("expressVacancies");
            if(array != null) {
                ArrayList<ExpressVacancy> list = new ArrayList<>();
                for (JsonElement it : array) {
                    try {
                        list.add(context.deserialize(it, ExpressVacancy.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Field mExpressVacancyItems = JobMainPageItems.class.getDeclaredField("mExpressVacancyItems");
                mExpressVacancyItems.setAccessible(true);
                mExpressVacancyItems.set(jobMainPageItems, list);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        try {
            // The JSON key "boardList" fills the field "individualVacancyItems", so the two names
            // have to be kept in step by hand.
            JsonArray jsonArray = responseObject.getAsJsonArray("boardList");
            if(jsonArray != null) {
                ArrayList<IndividualVacancyItem> list = new ArrayList<>();
                for (JsonElement it : jsonArray) {
                    try {
                        list.add(context.deserialize(it, IndividualVacancyItem.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Field individualVacancyItems = JobMainPageItems.class.getDeclaredField("individualVacancyItems");
                individualVacancyItems.setAccessible(true);
                individualVacancyItems.set(jobMainPageItems, list);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The items object is attached even when some sections failed, so callers can receive
            // unset section fields inside an items object that is present.
            Field mJobMainPageItems = JobMainPageResponse.class.getDeclaredField("mJobMainPageItems");
            mJobMainPageItems.setAccessible(true);
            mJobMainPageItems.set(jobMainPageResponse, jobMainPageItems);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            //Base class deserialization
            Field mIsError = JobMainPageResponse.class.getSuperclass().getDeclaredField("mIsError");
            mIsError.setAccessible(true);
            mIsError.setBoolean(jobMainPageResponse, json.getAsJsonObject().get("error").getAsBoolean());
            if (json.getAsJsonObject().has("error_text")) {
                Field mErrorMessage = JobMainPageResponse.class.getSuperclass().getDeclaredField("mErrorMessage");
                mErrorMessage.setAccessible(true);
                mErrorMessage.set(jobMainPageResponse, json.getAsJsonObject().get("error_text").getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jobMainPageResponse;
    }
}
