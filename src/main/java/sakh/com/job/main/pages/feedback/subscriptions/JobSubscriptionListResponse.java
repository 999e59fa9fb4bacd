/*
 * Gson envelope whose "response" member holds a JobSubscriptionList, which getContent returns.
 */
package sakh.com.job.main.pages.feedback.subscriptions;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class JobSubscriptionListResponse extends BaseResponse {
	@SerializedName("response") private JobSubscriptionList subscriptionList;

	@Override
	public JobSubscriptionList getContent() {
		return subscriptionList;
	}
}
