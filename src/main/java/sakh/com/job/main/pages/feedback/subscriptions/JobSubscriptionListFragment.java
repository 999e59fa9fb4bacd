/*
 * Fragment that loads the user's job subscriptions in pages and shows them in a RecyclerView. A
 * ViewFlipper switches between the wait, content and error layouts. The fragment registers as the
 * list controller's observer in onCreate and stays registered until onDestroy. The first page, a
 * pull-to-refresh or a retry goes through getSubscriptions(). When scrolling reaches the end and
 * the server total is not yet loaded, the next page is requested with the adapter's
 * getItemTypeCount() as the offset. The controller's start, success and failure callbacks drive
 * the layouts and the footers, and the adapter is created lazily on the first success.
 */
package sakh.com.job.main.pages.feedback.subscriptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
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

public class JobSubscriptionListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Child indices of the ViewFlipper, in the order its layouts appear.
	 */
	private static final int PLEASE_WAIT_LAYOUT = 0;
	private static final int CONTENT_LAYOUT = 1;
	private static final int ERROR_LAYOUT = 2;

	private Toolbar mToolbar;
	private SwipeRefreshLayout refresh;
	private ViewFlipper flipper;
	private TextView errorText;
	private Button retryBtn;
	private RecyclerView subscriptionList;
	private JobSubscriptionListController jobSubscriptionListController;
	private JobSubscriptionListAdapter jobSubscriptionListAdapter;
	/**
	 * Server-reported total, used to stop paging; 0 until the first page arrives and after a
	 * refresh.
	 */
	private int totalItems;

	public static JobSubscriptionListFragment newInstance() {
		return new JobSubscriptionListFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jobSubscriptionListController = JobSubscriptionListController.getInstance(true);
		jobSubscriptionListController.registerObserver(this);

		Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Список подписок", "Просмотр"));
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((BaseActivity) getActivity()).setToolbar(mToolbar);
		((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_job_subscription_list, container, false);

		mToolbar = view.findViewById(R.id.toolbar);

		refresh = view.findViewById(R.id.refresh);
		refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
		refresh.setOnRefreshListener(this);

		flipper = view.findViewById(R.id.flipper);
		errorText = view.findViewById(R.id.error_text);
		retryBtn = view.findViewById(R.id.retry_button);
		retryBtn.setOnClickListener(v -> onRefresh());

		subscriptionList = view.findViewById(R.id.subscription_list);
		subscriptionList.setLayoutManager(new LinearLayoutManager(getContext()));
		subscriptionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
				// Loads more when the last visible row reaches the end. For example, 5 visible
				// rows starting at position 15 out of 20 gives 20 >= 20, which triggers a load.
				boolean loadMore = visibleItemCount + firstVisibleItemPosition >= totalItemCount;
				if (!jobSubscriptionListController.isWorking() && loadMore && jobSubscriptionListAdapter.getItemTypeCount() < totalItems) {
					jobSubscriptionListController.getSubscriptions(jobSubscriptionListAdapter.getItemTypeCount());
				}
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Loads the first page when there is no content. Otherwise it refreshes only if the search
		// screen flagged a change, and clears the flag first so the refresh runs once.
		if (jobSubscriptionListAdapter == null || jobSubscriptionListAdapter.getItemCount() == 0) {
			jobSubscriptionListController.getSubscriptions();
		} else {
			if (JobSearchResultActivity.subscribeListChanged) {
				JobSearchResultActivity.subscribeListChanged = false;
				onRefresh();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		jobSubscriptionListController.unregisterObserver(this);
		jobSubscriptionListController.destroy();
	}

	@Override
	public void onRefresh() {
		if (jobSubscriptionListAdapter != null) {
			jobSubscriptionListAdapter.clear();
			// Clearing the adapter reference makes onStarted show the full wait layout, and makes
			// onSucceeded build and attach a fresh adapter.
			jobSubscriptionListAdapter = null;
		}
		totalItems = 0;
		jobSubscriptionListController.getSubscriptions();
	}

	@Override
	public void onStarted(BaseController controller) {
		// The observer outlives the view between onDestroyView and onDestroy, so callbacks touch
		// views only while the fragment is added.
		if (isAdded()) {
			if (jobSubscriptionListAdapter == null) {
				flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
			} else {
				jobSubscriptionListAdapter.addFooterLoad();
			}
		}
	}

	@Override
	public void onSucceeded(BaseController controller) {
		if (isAdded()) {
			JobSubscriptionList result = (JobSubscriptionList) jobSubscriptionListController.getResult();

			if (jobSubscriptionListAdapter == null) {
				jobSubscriptionListAdapter = new JobSubscriptionListAdapter(getContext());
				jobSubscriptionListAdapter.setOnTryAgainClick(() -> jobSubscriptionListController.getSubscriptions(jobSubscriptionListAdapter.getItemTypeCount()));
				subscriptionList.setAdapter(jobSubscriptionListAdapter);
			}

			jobSubscriptionListAdapter.removeFooterError();
			jobSubscriptionListAdapter.removeFooterLoad();
			// The start position is measured after the footers are removed, so the insert
			// notification covers only the new subscriptions. For example, with 10 rows and 10 new
			// ones, rows 10–19 are reported.
			int positionStart = jobSubscriptionListAdapter.getItemCount();
			jobSubscriptionListAdapter.addItems(result.getSubscriptionListItems());
			int insertedCount = jobSubscriptionListAdapter.getItemCount() - positionStart;
			jobSubscriptionListAdapter.notifyItemRangeInserted(positionStart, insertedCount);
			totalItems = result.getCount();

			refresh.setRefreshing(false);
			flipper.setDisplayedChild(CONTENT_LAYOUT);
		}
	}

	@Override
	public void onFailed(BaseController controller) {
		if (isAdded()) {
			refresh.setRefreshing(false);
			// A failure before any content replaces the screen with the error layout. A failed
			// later page instead shows an error footer, and its retry requests that page again.
			if (jobSubscriptionListAdapter == null) {
				errorText.setText(controller.getErrorMessage());
				flipper.setDisplayedChild(ERROR_LAYOUT);
			} else {
				jobSubscriptionListAdapter.removeFooterLoad();
				jobSubscriptionListAdapter.addFooterError();
				flipper.setDisplayedChild(CONTENT_LAYOUT);
			}
		}
	}
}
