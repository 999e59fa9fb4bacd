/*
 * Sends subscription requests for job searches. subscribeSearchResult posts the type together with
 * every filter as request fields, and cancelSubscription posts a subscription id. The single
 * instance lives in a static field managed by getInstance and destroy, and both calls parse their
 * replies as JobSubscriptionResponse.
 */
package sakh.com.job.main.pages.main;

import java.util.ArrayList;
import java.util.HashMap;

import sakh.com.main.BaseController;
import sakh.com.search.SearchFilter;

public class JobSubscriptionController extends BaseController {


    private static final String SUBSCRIBE_URL = "/rabota/100/subscription/add";
    private static final String CANCEL_SUBSCRIPTION_URL = "/rabota/100/subscription/cancel";

    private static JobSubscriptionController mJobSubscriptionController;

    public static JobSubscriptionController getInstance(boolean isForceRecreate) {
        if(mJobSubscriptionController == null || isForceRecreate) {
            mJobSubscriptionController = new JobSubscriptionController();
        }
        return mJobSubscriptionController;
    }

    public void subscribeSearchResult(String type, ArrayList<SearchFilter> jobFilters) {

        HashMap<String, String> filters = new HashMap<>();
        // "type" is put in first, so a filter also named "type" overwrites it. When filter names
        // repeat, the HashMap keeps only the last value.
        filters.put("type", type);

        for(SearchFilter filter: jobFilters) {
            filters.put(filter.getFilter(), filter.getValue());
        }

        postRequestNewAPI(SUBSCRIBE_URL, filters, JobSubscriptionResponse.class);
    }

    public void cancelSubscription(int subscribeId) {

        HashMap<String, String> params = new HashMap<>();
        // The id is sent as decimal text, so 42 becomes "42".
        params.put("id", String.valueOf(subscribeId));

        postRequestNewAPI(CANCEL_SUBSCRIPTION_URL, params, JobSubscriptionResponse.class);
    }

    @Override
    public void destroy() {
        mJobSubscriptionController = null;
    }
}
