/*
 * Job notification for a saved search subscription. Gson fills its id, subscription type, name,
 * description, count of new entries and the search filters, which come from the JSON "options"
 * array. Every field has only a getter, so the object is read-only after it is parsed.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.search.SearchFilter;

public class JobNotificationSubscription extends JobNotification {

    @SerializedName("id")
    private int id;
    @SerializedName("subscriptionType")
    private String subscriptionType;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("newEntries")
    private int newEntries;
    /**
     * The JSON key is "options" but it holds SearchFilter entries. If the key is missing the list
     * stays null, and the getter returns this same list rather than a copy.
     */
    @SerializedName("options")
    private ArrayList<SearchFilter> filters;

    public int getId() {
        return id;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getNewEntries() {
        return newEntries;
    }

    public ArrayList<SearchFilter> getFilters() {
        return filters;
    }
}
