/*
 * Shows the job feedback page. On start it registers with the controller and requests data, then
 * switches a ViewFlipper between the waiting, content, error and empty views as load callbacks
 * arrive. A successful load is split into up to three JobFeedbackListItem sections (invitations,
 * then responses, then subscriptions), which feed a JobFeedbackPageAdapter on the RecyclerView.
 * Swipe-to-refresh and the retry button both go through onRefresh, which clears the adapter and
 * requests again.
 */
package sakh.com.job.main.pages.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class JobFeedbackPageFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Child indices of the flipper; they must match the order of the flipper's children in
     * fragment_job_feedback_page.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int EMPTY_LIST = 3;

    private JobFeedbackController mJobFeedbackController;

    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private SwipeRefreshLayout mSwipeToRefresh;
    private RecyclerView mFeedbackList;
    private JobFeedbackPageAdapter adapter;
    /**
     * Static, so every instance shares it; it is cleared after each start and each successful
     * load, and while true a refresh runs when the page becomes visible.
     */
    public static boolean needRefresh;

    /**************************************** Methods ****************************************/
    public static JobFeedbackPageFragment newInstance() {
        return new JobFeedbackPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh controller is created on first creation, while a fragment restored from saved
        // state reuses the stored instance if one is still held.
        mJobFeedbackController = JobFeedbackController.getInstance(savedInstanceState == null);
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Отклики", "Просмотр"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so this fragment is the controller's
        // observer only between start and stop.
        mJobFeedbackController.registerObserver(this);
        mJobFeedbackController.getFeedback();
        needRefresh = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && needRefresh) {
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mJobFeedbackController.unregisterObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the controller clears its static instance, so the next getInstance call
        // builds a new one.
        mJobFeedbackController.destroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_job_feedback_page, container, false);
        flipper = (ViewFlipper) result.findViewById(R.id.flipper);
        errorText = (TextView) result.findViewById(R.id.error_text);

        retryBtn = (Button) result.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(clickedView -> onRefresh());

        mSwipeToRefresh = (SwipeRefreshLayout) result.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mFeedbackList = (RecyclerView) result.findViewById(R.id.feed_backs);

        return result;
    }

    @Override
    public void onRefresh() {
        // The adapter is null until the first successful load, so clearing is skipped before then.
        if (adapter != null) {
            adapter.clear();
        }
        mJobFeedbackController.getFeedback();
    }

    @Override
    public void onStarted(BaseController controller) {
        // Each callback checks isAdded so views are not touched once the fragment is detached from
        // its activity.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }

            // Sections are added in a fixed order (invitations, responses, subscriptions), each
            // only when its list is non-null and non-empty; the repeated casts assume the
            // controller's result is a JobFeedback.
            List<JobFeedbackListItem> items = new ArrayList<>();
            JobFeedbackListItem invitationList = new JobFeedbackListItem(new ArrayList<>());
            JobFeedbackListItem responseList = new JobFeedbackListItem(new ArrayList<>());
            JobFeedbackListItem subscriptionList = new JobFeedbackListItem(new ArrayList<>());

            // Total items across the added sections. For example, 2 invitations, no responses and
            // 3 subscriptions give two sections and a count of 5, which shows the content view; a
            // count of 0 selects the empty view.
            int summaryItemsCount = 0;

            if (((JobFeedback) mJobFeedbackController.getResult()).getInvitationList() != null &&
                    ((JobFeedback) mJobFeedbackController.getResult()).getInvitationList().size() > 0) {
                invitationList.addItems(((JobFeedback) mJobFeedbackController.getResult()).getInvitationList());
                items.add(invitationList);
                summaryItemsCount += invitationList.getItems().size();
            }

            if (((JobFeedback) mJobFeedbackController.getResult()).getResponseList() != null &&
                    ((JobFeedback) mJobFeedbackController.getResult()).getResponseList().size() > 0) {
                responseList.addItems(((JobFeedback) mJobFeedbackController.getResult()).getResponseList());
                items.add(responseList);
                summaryItemsCount += responseList.getItems().size();
            }

            if (((JobFeedback) mJobFeedbackController.getResult()).getSubscriptionList() != null &&
                    ((JobFeedback) mJobFeedbackController.getResult()).getSubscriptionList().size() > 0) {
                subscriptionList.addItems(((JobFeedback) mJobFeedbackController.getResult()).getSubscriptionList());
                items.add(subscriptionList);
                summaryItemsCount += subscriptionList.getItems().size();
            }
            adapter = new JobFeedbackPageAdapter(this, items);
            mFeedbackList.setAdapter(adapter);
            mFeedbackList.setLayoutManager(new LinearLayoutManager(getContext()));
            needRefresh = false;

            if (summaryItemsCount == 0) {
                flipper.setDisplayedChild(EMPTY_LIST);
            } else {
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) {
                mSwipeToRefresh.setRefreshing(false);
            }
            // The error view shows the controller's message, and its retry button calls onRefresh.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
