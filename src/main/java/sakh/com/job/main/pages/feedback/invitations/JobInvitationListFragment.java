/*
 * Shows the invitation list with swipe refresh, loading it page by page through a controller that
 * reports back via onStarted, onSucceeded and onFailed. The controller is obtained and observed in
 * onCreate, asked for the first page in onActivityCreated, and released in onDestroy. A null
 * adapter marks the first load, which swaps the whole flipper between the wait, error, empty and
 * content screens. Later pages only add or remove the load and error footers. Scrolling to the end
 * requests the next page while fewer rows are loaded than the reported total.
 */
package sakh.com.job.main.pages.feedback.invitations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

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

public class JobInvitationListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Child indices for the flipper; they must follow the order of its children in
     * fragment_job_feedback_list.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int EMPTY_LIST = 3;

    private JobInvitationListAdapter jobInvitationListAdapter;
    private JobInvitationListController jobInvitationListController;
    private SwipeRefreshLayout refresh;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private RecyclerView invitationList;

    /**
     * Total reported by the last successful response. It is zero after a refresh, so paging stays
     * off until the first page arrives.
     */
    private int totalItems;

    private Toolbar mToolbar;

    public static JobInvitationListFragment newInstance() {
        return new JobInvitationListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, then unregistered and destroyed in onDestroy, so the controller lives
        // as long as the fragment.
        jobInvitationListController = JobInvitationListController.getInstance(true);
        jobInvitationListController.registerObserver(this);
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}",
                "Список приглашений", "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // First page load. It runs after onCreateView, so the flipper and the list exist when the
        // callbacks arrive.
        jobInvitationListController.getInvitations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_feedback_list, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        refresh = view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);

        flipper = view.findViewById(R.id.flipper);

        errorText = view.findViewById(R.id.error_text);

        retryBtn = view.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener(v -> onRefresh());

        invitationList = view.findViewById(R.id.feedback_list);
        invitationList.setLayoutManager(new LinearLayoutManager(getContext()));
        invitationList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // For example, 5 visible rows starting at position 15 with 20 rows in the layout
                // give 20 >= 20, so the end is reached.
                boolean endHasBeenReached = visibleItemCount + firstVisibleItemPosition >= totalItemCount;

                // Asks for the next page only when no load is running and fewer rows than
                // totalItems are loaded, using getItemTypeCount as the offset; with 20 of 35
                // loaded it asks from 20.
                if (!jobInvitationListController.isWorking() && endHasBeenReached
                        && jobInvitationListAdapter.getItemTypeCount() < totalItems) {
                    jobInvitationListController.getInvitations(jobInvitationListAdapter.getItemTypeCount());
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        jobInvitationListController.unregisterObserver(this);
        jobInvitationListController.destroy();
    }

    @Override
    public void onRefresh() {
        // Dropping the adapter returns the screen to first-load mode: onStarted shows the wait
        // layout and the next success builds a new adapter.
        if (jobInvitationListAdapter != null) {
            jobInvitationListAdapter.clear();
            jobInvitationListAdapter = null;
        }
        totalItems = 0;
        jobInvitationListController.getInvitations();
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            // With no adapter nothing is shown yet, so the full-screen wait layout appears;
            // otherwise a loading footer goes under the existing rows.
            if (jobInvitationListAdapter == null) {
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            } else {
                jobInvitationListAdapter.addFooterLoad();
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            JobInvitationList data = (JobInvitationList) jobInvitationListController.getResult();
            if (jobInvitationListAdapter == null) {
                jobInvitationListAdapter = new JobInvitationListAdapter(getContext(), this);
                // The lambda reads the adapter field when it is called, so a retry continues from
                // the count loaded at that moment.
                jobInvitationListAdapter.setOnTryAgainClick(() -> jobInvitationListController.getInvitations(jobInvitationListAdapter.getItemTypeCount()));
                invitationList.setAdapter(jobInvitationListAdapter);
            }

            jobInvitationListAdapter.removeFooterError();
            jobInvitationListAdapter.removeFooterLoad();
            // positionStart is read before addItems, so the insert notification covers exactly the
            // appended batch.
            int positionStart = jobInvitationListAdapter.getItemCount();
            jobInvitationListAdapter.addItems(data.getInvitationList());
            jobInvitationListAdapter.notifyItemRangeInserted(positionStart, data.getInvitationList().size());
            totalItems = data.getCount();
            refresh.setRefreshing(false);

            // An empty result shows the empty layout instead of a blank list.
            if (jobInvitationListController.getResult() == null || jobInvitationListAdapter.getItemCount() == 0) {
                flipper.setDisplayedChild(EMPTY_LIST);
            } else {
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            refresh.setRefreshing(false);
            // A failure before any success replaces the screen with the controller's error message
            // and the retry button; once rows exist they stay visible with an error footer.
            if (jobInvitationListAdapter == null) {
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                jobInvitationListAdapter.removeFooterLoad();
                jobInvitationListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }
}
