/*
 * Shows the express vacancy list with paging, pull-to-refresh and retry, driven by a shared
 * controller that reports back through the DataLoadListener callbacks. onCreate registers with the
 * controller and onActivityCreated asks for the first batch. onStarted, onSucceeded and onFailed
 * then switch the ViewFlipper between its wait, content and error pages or, once an adapter
 * exists, show load and error footers in the list. The adapter is created on the first success,
 * and a null adapter is how the callbacks tell a first load from a later page. Scrolling to the
 * end asks for more while fewer items are shown than the server's total.
 */
package sakh.com.job.vacancy.express;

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

public class ExpressVacancyListFragment extends BaseFragment
        implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Child indexes passed to flipper.setDisplayedChild.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private RecyclerView expressVacancyList;
    private TextView itemsCountTextView;
    private SwipeRefreshLayout refresh;
    private Toolbar mToolbar;
    private ExpressVacancyListController expressVacancyListController;
    private ExpressVacancyListAdapter expressVacancyListAdapter;

    /**
     * Set when a successful load adds no items, which stops scroll loading even while totalItems
     * says more exist.
     */
    private boolean doNotNeedLoadEvenServerToldAnother;
    /**
     * Server total from the last success; reset to 0 on refresh and compared with the shown count
     * before asking for more.
     */
    private int totalItems;

    public static ExpressVacancyListFragment newInstance() {
        return new ExpressVacancyListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        expressVacancyListController = ExpressVacancyListController.getInstance(true);
        // Registering here, before onActivityCreated starts the first request, lets this fragment
        // receive the controller's callbacks.
        expressVacancyListController.registerObserver(this);

        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}",
                "Список срочных вакансий", "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        expressVacancyListController.getExpressVacancyList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_job_individual_vacancies, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);
        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);

        errorText = (TextView) rootView.findViewById(R.id.error_text);
        retryBtn = (Button) rootView.findViewById(R.id.retry_button);
        // Retry goes through onRefresh, so a failed first load starts over from the wait page.
        retryBtn.setOnClickListener(v -> ExpressVacancyListFragment.this.onRefresh());

        itemsCountTextView = (TextView) rootView.findViewById(R.id.items_count);

        expressVacancyList = (RecyclerView) rootView.findViewById(R.id.vacancies);
        expressVacancyList.setLayoutManager(new LinearLayoutManager(getContext()));
        expressVacancyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItemPosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // For example, 5 visible rows starting at position 15 out of 20 gives 20 >= 20, so
                // the end is reached.
                boolean reachedEnd = (visibleItemCount + firstVisibleItemPosition) >= totalItemCount;
                // Loads more only when no request is running, the end is visible, the last load
                // added items and fewer items are shown than the server total.
                if (!expressVacancyListController.isWorking() && reachedEnd && !doNotNeedLoadEvenServerToldAnother)
                    if (expressVacancyListAdapter.getItemTypeCount() < totalItems)
                        expressVacancyListController.getExpressVacancyList(expressVacancyListAdapter.getItemTypeCount());
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate, then ends the controller.
        expressVacancyListController.unregisterObserver(this);
        expressVacancyListController.destroy();
    }

    @Override
    public void onRefresh() {
        // Dropping the adapter makes onStarted show the full wait page and onSucceeded build a new
        // adapter instead of appending to the old list.
        if (null != expressVacancyListAdapter) {
            expressVacancyListAdapter.clear();
            expressVacancyListAdapter = null;
        }

        itemsCountTextView.setVisibility(View.GONE);
        totalItems = 0;

        expressVacancyListController.getExpressVacancyList();
    }

    /**
     * Picks the Russian plural form of the word for the count: 1, 21 and 101 take the singular; 2
     * to 4 and 22 to 24 take the second form; 0, 5 to 20 and 111 to 114 take the third.
     */
    private String getEndingString(int count) {
        String ending;
        int val = count % 100;
        // Checked before the last digit, so 11 to 19 are not taken as 1 to 9.
        if (val > 10 && val < 20) {
            ending = "объявлений";
        } else {
            val = val % 10;
            switch (val) {
                case 1:
                    ending = "объявление";
                    break;
                case 2:
                case 3:
                case 4:
                    ending = "объявления";
                    break;
                default:
                    ending = "объявлений";
            }
        }
        return ending;
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached to an activity, so all view work
        // is skipped then.
        if (isAdded()) {
            if (expressVacancyListAdapter == null)
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT); // for the first download animation
            else
                expressVacancyListAdapter.addFooterLoad(); // other downloads footer animation
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The controller's result for this request is the list payload.
            ExpressVacancyList response = (ExpressVacancyList) expressVacancyListController.getResult();
            if (expressVacancyListAdapter == null) {
                expressVacancyListAdapter = new ExpressVacancyListAdapter(getContext());
                expressVacancyListAdapter.setOnTryAgainClick(() ->
                        expressVacancyListController.getExpressVacancyList(expressVacancyListAdapter.getItemTypeCount()));
                expressVacancyList.setAdapter(expressVacancyListAdapter);
            }

            int previousSize = expressVacancyListAdapter.getItemTypeCount();
            expressVacancyListAdapter.addItems(response.getExpressVacancyList());
            // Example: 20 shown before and 20 after this batch gives true, ending scroll loads.
            doNotNeedLoadEvenServerToldAnother = (previousSize == expressVacancyListAdapter.getItemTypeCount());
            expressVacancyListAdapter.removeFooterError();
            expressVacancyListAdapter.removeFooterLoad();
            // Only the appended range is announced; for 20 before and 40 after, 20 rows are
            // inserted from position 20.
            expressVacancyListAdapter.notifyItemRangeInserted(previousSize,
                    expressVacancyListAdapter.getItemTypeCount() - previousSize);

            totalItems = response.getExpressVacancyCount();
            // For example, a total of 21 gives "21 объявление".
            itemsCountTextView.setText(String.format("%s %s", totalItems, getEndingString(totalItems)));
            itemsCountTextView.setVisibility(View.VISIBLE);

            refresh.setRefreshing(false);

            flipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            refresh.setRefreshing(false);

            // Without an adapter nothing is shown yet, so the controller's error message fills the
            // error page; otherwise the load footer is swapped for an error footer whose retry
            // calls the adapter's try-again listener.
            if (expressVacancyListAdapter == null) {
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                expressVacancyListAdapter.removeFooterLoad();
                expressVacancyListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }
}
