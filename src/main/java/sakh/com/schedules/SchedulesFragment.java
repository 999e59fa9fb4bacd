/*
 * Shows the schedules of one category as a searchable list; the category key comes from the
 * fragment arguments. A SchedulesController loads the data. This fragment registers as its
 * observer in onActivityCreated and unregisters in onDestroy. The controller's onStarted,
 * onSucceeded and onFailed callbacks switch a ViewFlipper between wait, content, empty and error
 * pages. The last loaded Schedule is kept in mSchedule, where the options menu, the help dialog
 * and the search filter all read it. After each success the menu is invalidated, so the visibility
 * of search and info is recomputed from the new data.
 */
package sakh.com.schedules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.items.Item;
import sakh.com.schedules.adapters.SchedulesListAdapter;
import sakh.com.schedules.controllers.SchedulesController;
import sakh.com.schedules.models.Schedule;
import sakh.com.schedules.models.ScheduleItem;

public class SchedulesFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {

    public static final String SCHEDULE_KEY = "schedule_key";

    /**
     * Child positions inside the ViewFlipper of fragment_schedules, passed to setDisplayedChild;
     * the order of the layout's children has to match these values.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LIST_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;

    private SwipeRefreshLayout mSwipeToRefresh;
    private ViewFlipper mFlipper;
    private RecyclerView mSchedulesList;
    private TextView mEmptyResultText;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private SchedulesListAdapter mSchedulesListAdapter;

    private Schedule mSchedule;

    private SchedulesController mSchedulesController;

    public static SchedulesFragment newInstance(String scheduleKey) {
        final Bundle args = new Bundle();
        args.putString(SCHEDULE_KEY, scheduleKey);
        final SchedulesFragment fragment = new SchedulesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the menu is torn down, an empty query restores the full list, so a filter typed into
     * the search view does not outlive the menu. The null check skips this while nothing has
     * loaded.
     */
    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (mSchedule != null) {
            onQueryTextChange("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedules_menu, menu);
        final MenuItem search = menu.findItem(R.id.search);
        final MenuItem info = menu.findItem(R.id.info);
        // Search appears only when there are schedules to filter, and info only when help entries
        // exist. Before the first load mSchedule is null, so both are hidden.
        search.setVisible(mSchedule != null && mSchedule.getSchedules() != null &&
                !mSchedule.getSchedules().isEmpty());
        info.setVisible(mSchedule != null && mSchedule.getSchedulesHelp() != null &&
                !mSchedule.getSchedulesHelp().isEmpty());
        final SearchView searchView = (SearchView) search.getActionView();
        // Each text change in the search view is routed to onQueryTextChange below.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            // The current help list goes into a dialog owned by this fragment's child fragment
            // manager.
            SchedulesHelpDialog
                    .newInstance(mSchedule.getSchedulesHelp())
                    .show(getChildFragmentManager(), "help_dialog");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends a view event whose payload is a JSON object with one key/value pair, built by
        // string concatenation.
        Analytics.trackEventToYandex("Расписания", "" +
                "{\"" + "Список расписаний" + "\": \"" + "Просмотр" + "\"}");

        // Created here so it already exists when onCreateView wires the retry button and
        // onActivityCreated starts the first request.
        mSchedulesController = new SchedulesController();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is registered before the request is issued, so this request's callbacks
        // have a listener.
        mSchedulesController.registerObserver(this);
        mSchedulesController.getContent(getArguments().getString(SCHEDULE_KEY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated. The callbacks in between check isAdded,
        // because they can arrive while the fragment is not attached.
        mSchedulesController.unregisterObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_schedules, container, false);
        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mFlipper = view.findViewById(R.id.flipper);
        mSchedulesList = view.findViewById(R.id.schedule_list);
        mSchedulesList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mEmptyResultText = view.findViewById(R.id.empty_result_text);
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retry repeats the same request with the same category key from the arguments.
        mRetryRequestButton.setOnClickListener(
                v -> mSchedulesController.getContent(getArguments().getString(SCHEDULE_KEY)));
        // Without this call onCreateOptionsMenu is not invoked for the fragment, and search and
        // info never appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStarted(BaseController controller) {
        // During pull-to-refresh the spinner already shows progress, so the current page stays on
        // screen instead of flipping to the wait page.
        if (isAdded() && !mSwipeToRefresh.isRefreshing()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The spinner is stopped on every success path, whichever page is shown next.
            mSwipeToRefresh.setRefreshing(false);
            mSchedule = (Schedule) controller.getResult();
            if (mSchedule != null) {
                // A null Schedule, a null list and an empty list all end on the empty page. Only a
                // non-empty list builds an adapter.
                if (mSchedule.getSchedules() == null || mSchedule.getSchedules().isEmpty()) {
                    mEmptyResultText.setText("Нет расписаний");
                    mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
                } else {
                    // A new adapter holds the full list for each success; searching later reshapes
                    // it through animateTo.
                    mSchedulesListAdapter = new SchedulesListAdapter(getContext(), mSchedule.getSchedules());
                    mSchedulesList.setAdapter(mSchedulesListAdapter);
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }
            } else {
                mEmptyResultText.setText("Нет расписаний");
                mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
            }

            // Causes onCreateOptionsMenu to run again, so search and info follow the newly loaded
            // mSchedule.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mSwipeToRefresh.setRefreshing(false);
            // Shows the controller's own error text. The retry button on this page repeats the
            // request.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onRefresh() {
        mSchedulesController.getContent(getArguments().getString(SCHEDULE_KEY));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the default handling; filtering already happens on
        // every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on each keystroke. An empty result shows the empty page with whatever text it
        // last had. Otherwise the adapter animates to the filtered list and the view scrolls back
        // to the top. Returning true marks the change as handled.
        final List<ScheduleItem> schedules = searchSchedules(newText);
        if (schedules == null || schedules.isEmpty()) {
            mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
        } else {
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            mSchedulesListAdapter.animateTo(schedules);
            mSchedulesList.scrollToPosition(0);
        }
        return true;
    }

    private List<ScheduleItem> searchSchedules(String query) {
        // A null or empty query returns the full list, including rows that are not of type Item.
        // Otherwise only Item rows are tested, against number, to and from lowercased and joined
        // with no separator. For example, number "7", to "Port" and from "Center" give
        // "7portcenter". The query "Port" matches, and so does "7p", because the match can span
        // two fields.
        if (TextUtils.isEmpty(query)) return mSchedule.getSchedules();
        final String text = query.toLowerCase();
        final List<ScheduleItem> schedules = new ArrayList<>();
        for (ScheduleItem item : mSchedule.getSchedules())
            if (item.getItemType() == Item.ItemType.Item &&
                    (item.getNumber().toLowerCase() + item.getTo().toLowerCase() + item.getFrom().toLowerCase())
                            .contains(text))
                schedules.add(item);
        return schedules;
    }

}
