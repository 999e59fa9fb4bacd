/*
 * Shows a paged, pull-to-refresh list of candidate responses, driven by a controller that reports
 * back through the DataLoadListener callbacks. onCreate gets and observes the controller, and
 * onActivityCreated starts the first load. Scrolling to the end requests the next page using the
 * loaded count as the offset, and refresh drops the adapter to reload from scratch. While the
 * adapter is null, the callbacks switch the flipper between the wait, content and error screens;
 * once it exists, they use loading and error footers instead.
 */
package sakh.com.job.main.pages.feedback.responses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class JobResponseListFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Indexes passed to the flipper to choose the wait, content or error child.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private JobResponseListController jobResponseListController;

    private SwipeRefreshLayout refresh;
    private Button retryBtn;
    private TextView errorText;
    private ViewFlipper flipper;
    private Toolbar mToolbar;
    /**
     * Server-reported total from the last successful load; refresh sets it to zero, which blocks
     * scroll paging until the first page arrives.
     */
    private int totalItems;

    private RecyclerView candidateResponseList;
    private JobResponseListAdapter jobResponseListAdapter;

    public static JobResponseListFragment newInstance() {
        return new JobResponseListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered here, before the first load starts in onActivityCreated, so
        // that request's callbacks reach this fragment.
        jobResponseListController = JobResponseListController.getInstance(true);
        jobResponseListController.registerObserver(this);
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": \"%s\"}",
                        "Список откликов",
                        "Просмотр"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // First load, called with no offset argument; mToolbar was already set in onCreateView,
        // which runs before this method.
        jobResponseListController.getCandidateResponses();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_job_feedback_list, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);

        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        errorText = (TextView) rootView.findViewById(R.id.error_text);
        retryBtn = (Button) rootView.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(v -> onRefresh());

        candidateResponseList = (RecyclerView) rootView.findViewById(R.id.feedback_list);
        candidateResponseList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Loads the next page once the list is scrolled to its end
        candidateResponseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: 5 visible children starting at first position 15, with 20 items in
                // total, gives 20 >= 20, so the end has been reached.
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                final int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                boolean loadMore = (visibleItemCount + pastVisibleItems) >= totalItemCount;

                // Requests are skipped while the controller is busy, and also once the adapter's
                // getItemTypeCount reaches totalItems; that count is the offset, so with 20 of 45
                // loaded the next request starts at 20.
                if (!jobResponseListController.isWorking()) {
                    if (loadMore) {
                        if (jobResponseListAdapter.getItemTypeCount() < totalItems) {
                            jobResponseListController.getCandidateResponses(jobResponseListAdapter.getItemTypeCount());
                        }
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jobResponseListController.unregisterObserver(this);
        jobResponseListController.destroy();
    }

    @Override
    public void onRefresh() {
        // Clearing and nulling the adapter makes the next onStarted show the wait screen and the
        // next onSucceeded build a fresh adapter; totalItems is reset so that a stale total cannot
        // trigger paging.
        if (jobResponseListAdapter != null) {
            jobResponseListAdapter.clear();
            jobResponseListAdapter = null;
        }
        totalItems = 0;
        jobResponseListController.getCandidateResponses();
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            if (jobResponseListAdapter == null) {
                // The first load shows the full wait screen, while later pages append a loading
                // footer instead.
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            } else {
                jobResponseListAdapter.addFooterLoad();
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            final JobResponseList responseList = (JobResponseList) jobResponseListController.getResult();
            if (jobResponseListAdapter == null) {
                jobResponseListAdapter = new JobResponseListAdapter(getContext(), this);
                // The try-again footer retries from the current loaded count, just as scroll
                // paging does.
                jobResponseListAdapter.setOnTryAgainClick(() -> {
                    jobResponseListController.getCandidateResponses(jobResponseListAdapter.getItemTypeCount());
                });
                candidateResponseList.setAdapter(jobResponseListAdapter);
            }
            // Both footers are removed before the size is measured, so the notified range covers
            // only the new rows: 20 rows plus 5 new ones notifies 5 rows inserted at position 20.
            jobResponseListAdapter.removeFooterError();
            jobResponseListAdapter.removeFooterLoad();
            final int size = jobResponseListAdapter.getItemCount();
            jobResponseListAdapter.addItems(responseList.getResponseItemList());
            jobResponseListAdapter.notifyItemRangeInserted(size, jobResponseListAdapter.getItemCount() - size);

            totalItems = responseList.getCount();
            refresh.setRefreshing(false);
            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            refresh.setRefreshing(false);
            // Without an adapter, a failure replaces the screen with the controller's message and
            // a retry button; once items are loaded, it keeps the list and appends an error
            // footer.
            if (jobResponseListAdapter == null) {
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                jobResponseListAdapter.removeFooterLoad();
                jobResponseListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }
}
