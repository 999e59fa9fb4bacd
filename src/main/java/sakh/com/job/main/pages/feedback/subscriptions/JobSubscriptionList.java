/*
 * Gson model of one page of subscriptions: the "subscriptionCount" total, which the list screen
 * uses to decide whether to request more, and the "subscriptionList" items, which it appends to
 * its adapter.
 */
package sakh.com.job.main.pages.feedback.subscriptions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sakh.com.job.notifications.JobNotificationSubscription;

public class JobSubscriptionList {
	@SerializedName("subscriptionCount") private int count;

	@SerializedName("subscriptionList") private List<JobNotificationSubscription> subscriptionListItems;

	public int getCount() {
		return count;
	}

	public List<JobNotificationSubscription> getSubscriptionListItems() {
		return subscriptionListItems;
	}

}
