/*
 * Requests the subscription list through getRequestNewAPI in three forms: the first page, the page
 * after an offset, or a window bounded by both a limit and an offset. Each reply is parsed as
 * JobSubscriptionListResponse. The controller is kept in a static field, which getInstance fills
 * or, on request, replaces, and which destroy empties.
 */
package sakh.com.job.main.pages.feedback.subscriptions;

import sakh.com.main.BaseController;

/**
 * Loads the user's search subscriptions; the result is a JobSubscriptionList.
 */
public class JobSubscriptionListController extends BaseController {

    private static final String JOB_SUBSCRIPTION_LIST_URL = "/rabota/100/subscription/list";
    private static final String JOB_SUBSCRIPTION_LIST_OFFSET_URL = "/rabota/100/subscription/list?offset=%s";
    private static final String JOB_SUBSCRIPTION_LIST_LIMIT_URL = "/rabota/100/subscription/list?limit=%s&offset=%s";

    private static JobSubscriptionListController mJobSubscriptionListController;

    public static JobSubscriptionListController getInstance(boolean mustCreateNew) {
        if (mJobSubscriptionListController == null || mustCreateNew) {
            mJobSubscriptionListController = new JobSubscriptionListController();
        }
        return mJobSubscriptionListController;
    }

    public void getSubscriptions() {
        getRequestNewAPI(JOB_SUBSCRIPTION_LIST_URL, JobSubscriptionListResponse.class);
    }

    /**
     * offset is the number of subscriptions already shown.
     */
    public void getSubscriptions(int offset) {
        getRequestNewAPI(String.format(JOB_SUBSCRIPTION_LIST_OFFSET_URL, offset), JobSubscriptionListResponse.class);
    }

    /**
     * At most limit subscriptions, skipping the first offset ones.
     */
    public void getSubscriptions(int limit, int offset) {
        // The arguments follow the order of the URL, limit first and then offset, so
        // getSubscriptions(10, 30) asks for ".../list?limit=10&offset=30".
        getRequestNewAPI(String.format(JOB_SUBSCRIPTION_LIST_LIMIT_URL, limit, offset), JobSubscriptionListResponse.class);
    }

    @Override
    public void destroy() {
        mJobSubscriptionListController = null;
    }
}
