/*
 * Shows the job notification list as pages that load from the server. The fragment registers with
 * a shared controller while it is started, asks it for pages, and reacts to its onStarted,
 * onSucceeded and onFailed callbacks. On the first page, a ViewFlipper switches between the wait,
 * content and error views. On later pages, a loading or error footer is added inside the list
 * instead. Scrolling to the end asks for the next page. A refresh throws away the adapter and
 * starts again from the first page.
 */
package sakh.com.job.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class JobAllNotificationsFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Child indices for the ViewFlipper, so they must match the order of its children in the
     * layout.
     */
    private final static int PLEASE_WAIT_LAYOUT = 0;
    private final static int CONTENT_LAYOUT = 1;
    private final static int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private SwipeRefreshLayout refresh;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    /**
     * Total item count the server reports for the latest page. The scroll listener stops paging
     * once the adapter holds this many, and onRefresh resets it to zero.
     */
    private int totalItems;
    private RecyclerView notificationList;
    private JobAllNotificationsAdapter jobAllNotificationsAdapter;
    private JobAllNotificationsController mJobAllNotificationsController;

    public static JobAllNotificationsFragment newInstance() {
        return new JobAllNotificationsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes true only when the fragment is created fresh and false when it is restored from
        // saved state.
        mJobAllNotificationsController = JobAllNotificationsController.getInstance(savedInstanceState == null);
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Список уведомлений", "Просмотр"));
    }

    @Override
    public void onStart() {
        super.onStart();
        mJobAllNotificationsController.registerObserver(this);
        // Loads the first page when there is no adapter or it is empty. Otherwise it reloads only
        // if the search screen flagged a change to subscriptions, and it clears the flag first so
        // the reload happens once.
        if (jobAllNotificationsAdapter == null || jobAllNotificationsAdapter.getItemCount() == 0) {
            mJobAllNotificationsController.getAllNotifications();
        } else if (JobSearchResultActivity.subscribeListChanged) {
            JobSearchResultActivity.subscribeListChanged = false;
            onRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Observation runs from onStart to onStop, so a stopped fragment gets no controller
        // callbacks.
        mJobAllNotificationsController.unregisterObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_job_notification_list, container, false);
        mToolbar = contentView.findViewById(R.id.toolbar);
        refresh = contentView.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);
        flipper = contentView.findViewById(R.id.flipper);
        errorText = contentView.findViewById(R.id.error_text);
        retryBtn = contentView.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(v -> onRefresh());
        notificationList = contentView.findViewById(R.id.notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(getContext()));
        notificationList.setItemAnimator(new DefaultItemAnimator());
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Counts how far the list has scrolled. For example, with 10 children visible, the
                // first at position 30 and 40 items in total, 10 + 30 >= 40 counts as scrolled to
                // the end.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                boolean isScrolledToEnd = visibleItemCount + firstVisibleItemPosition >= totalItemCount;
                // Asks for the next page only when no request is running, the end is reached and
                // fewer items are held than totalItems. The item count it passes is the offset for
                // that page.
                if (!mJobAllNotificationsController.isWorking() && isScrolledToEnd
                        && jobAllNotificationsAdapter.getItemTypeCount() < totalItems) {
                    mJobAllNotificationsController.getAllNotifications(jobAllNotificationsAdapter.getItemTypeCount());
                }
            }
        });
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is released together with the fragment.
        mJobAllNotificationsController.destroy();
    }

    @Override
    public void onRefresh() {
        // Setting the adapter to null makes onStarted show the full wait view and makes
        // onSucceeded build a new adapter instead of appending.
        if (jobAllNotificationsAdapter != null) {
            jobAllNotificationsAdapter.clear();
            jobAllNotificationsAdapter = null;
        }
        totalItems = 0;
        mJobAllNotificationsController.getAllNotifications();
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            // With no adapter this is the first page, so the whole flipper shows the wait view.
            // Otherwise a loading footer is appended under the items already loaded.
            if (jobAllNotificationsAdapter == null) {
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            } else {
                jobAllNotificationsAdapter.addFooterLoad();
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            JobAllNotifications jobAllNotifications = (JobAllNotifications) mJobAllNotificationsController.getResult();
            if (jobAllNotificationsAdapter == null) {
                jobAllNotificationsAdapter = new JobAllNotificationsAdapter(getContext(), this);
                // Retrying from the error footer asks for the page that starts at the current item
                // count.
                jobAllNotificationsAdapter.setOnTryAgainClick(() -> mJobAllNotificationsController.getAllNotifications(jobAllNotificationsAdapter.getItemTypeCount()));
                jobAllNotificationsAdapter.setOnViewRequest(position -> notificationList.getLayoutManager().findViewByPosition(position));
                notificationList.setAdapter(jobAllNotificationsAdapter);
            }
            // Footers are removed before sizeBefore is taken, so the inserted range covers only
            // new items. For example, 20 items plus 10 new ones gives notifyItemRangeInserted(20,
            // 10).
            jobAllNotificationsAdapter.removeFooterLoad();
            jobAllNotificationsAdapter.removeFooterError();
            int sizeBefore = jobAllNotificationsAdapter.getItemCount();
            jobAllNotificationsAdapter.addItems(jobAllNotifications.getChronologicalList());
            jobAllNotificationsAdapter.notifyItemRangeInserted(sizeBefore, jobAllNotificationsAdapter.getItemCount() - sizeBefore);
            // Each response refreshes the total, which the scroll listener compares against.
            totalItems = jobAllNotifications.getChronologicalCount();
            flipper.setDisplayedChild(CONTENT_LAYOUT);
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            refresh.setRefreshing(false);
            // The full error view appears only when nothing has loaded yet. A failed later page
            // keeps the list and adds an error footer, which can retry.
            if (jobAllNotificationsAdapter == null) {
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                jobAllNotificationsAdapter.removeFooterLoad();
                jobAllNotificationsAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }
}
