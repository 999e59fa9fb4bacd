/*
 * Shows the results of a job search as a paged list of either vacancies or resumes, chosen by the
 * "vacancy" argument, and lets the user refresh, pick a period, edit filters and subscribe to the
 * search. Each list request goes through a list controller that this fragment observes; onStarted,
 * onSucceeded and onFailed then switch the ViewFlipper between wait, content, error and empty
 * screens, or add footers to an existing adapter. The adapter is created on the first successful
 * page and dropped on each refresh or filter change, so whether it exists tells the callbacks if a
 * new search or a further page is loading. Filters returned with each page replace the current
 * ones and feed later page requests and the subscription call.
 */
package sakh.com.job.main.pages.main.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.main.JobFiltersItem;
import sakh.com.job.main.pages.main.JobMainPageFragment;
import sakh.com.job.main.pages.main.JobSubscriptionController;
import sakh.com.job.resume.ResumeList;
import sakh.com.job.resume.ResumeListAdapter;
import sakh.com.job.resume.ResumeListController;
import sakh.com.job.vacancy.VacancyList;
import sakh.com.job.vacancy.VacancyListAdapter;
import sakh.com.job.vacancy.VacancyListController;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFiltersAdapter;
import sakh.com.search.SearchFiltersInterface;
import sakh.com.utils.Log;

public class JobSearchResultFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These four constants are ViewFlipper child indices passed to setDisplayedChild, so they must
     * match the order of the flipper's children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int EMPTY_LAYOUT = 3;

    private static final String YOU_SUBSCRIBED_TEXT = "Вы подписались";

    private Toolbar mToolbar;
    /**
     * Query string for the first request: either passed in directly or built from the filter list,
     * as in "?a=1&b=2".
     */
    private String mUrl;
    private final String mSortFilter = "";

    private RecyclerView filterList;
    private RecyclerView resultList;

    private VacancyListController vacancyListController;
    private VacancyListAdapter vacancyListAdapter;

    private ResumeListController resumeListController;
    private ResumeListAdapter resumeListAdapter;

    private SwipeRefreshLayout refresh;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;

    private TextView positionName;
    private TextView itemsCountTextView;
    private Spinner periodSelector;
    /**
     * Stays false until the spinner has reported the selection caused by setting its adapter, so
     * only user changes trigger a reload.
     */
    private boolean canSelectPeriod = false;

    private LinearLayout subscribeLayout;

    /**
     * Rebuilt from the server's filters after every successful page and used for paging, refresh
     * and subscribing; it can still be null before the first result when the fragment was started
     * with a URL only.
     */
    private JobFiltersItem filters;
    /**
     * Compared with "vacancy"; any other value takes the resume branches in most methods, though
     * the scroll listener checks for "resume" explicitly.
     */
    private String filtersType;
    /**
     * Total count reported by the server, compared with the adapter count to decide whether
     * another page exists; reset to 0 on refresh.
     */
    private int totalItems;
    private JobSubscriptionController jobSubscriptionController;
    private boolean alreadySubscribed;

    public JobSearchResultFragment() {
    }

    /**
     * Starts a search from a filter list; onCreate turns the list into the query URL when no URL
     * argument is present.
     */
    public static JobSearchResultFragment newInstance(ArrayList<SearchFilter> filters, String vacancyType, boolean alreadySubscribed) {
        JobSearchResultFragment jobSearchResultFragment = new JobSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("filters", filters);
        bundle.putString("vacancy", vacancyType);
        bundle.putBoolean("ALREADY_SUBSCRIBED", alreadySubscribed);
        jobSearchResultFragment.setArguments(bundle);
        return jobSearchResultFragment;
    }

    /**
     * Starts a search from a ready query URL; filters are learned later from the first result.
     */
    public static JobSearchResultFragment newInstance(String url, String vacancyType, boolean alreadySubscribed) {
        JobSearchResultFragment jobSearchResultFragment = new JobSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SEARCH_RESULT_URL", url);
        bundle.putString("vacancy", vacancyType);
        bundle.putBoolean("ALREADY_SUBSCRIBED", alreadySubscribed);
        jobSearchResultFragment.setArguments(bundle);
        return jobSearchResultFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the arguments. A recreated fragment reads the state written in
        // onSaveInstanceState, which includes the filter list once one is known.
        if (savedInstanceState == null) {
            // When the URL argument is absent but filters were given, the URL is built from them
            // below, which also needs the filters field set first because the URL builder reads
            // it.
            mUrl = getArguments().getString("SEARCH_RESULT_URL");
            filtersType = getArguments().getString("vacancy");
            alreadySubscribed = getArguments().getBoolean("ALREADY_SUBSCRIBED");
            if (mUrl == null && getArguments().getParcelableArrayList("filters") != null) {
                filters = new JobFiltersItem(getArguments().getParcelableArrayList("filters"), filtersType);
                mUrl = getUrlFromSearchFilters(filters.getmJobFilters());
            }
        } else {
            mUrl = savedInstanceState.getString("SEARCH_RESULT_URL");
            filtersType = savedInstanceState.getString("vacancy");
            if (savedInstanceState.getParcelableArrayList("filters") != null) {
                filters = new JobFiltersItem(savedInstanceState.getParcelableArrayList("filters"), filtersType);
            }
            alreadySubscribed = savedInstanceState.getBoolean("ALREADY_SUBSCRIBED");
        }
        // Only one of the two list controllers is created and observed; every later branch on
        // filtersType relies on the matching one being non-null.
        if (filtersType.equals("vacancy")) {
            vacancyListController = VacancyListController.getInstance(true);
            vacancyListController.registerObserver(this);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Результаты поиска", "Список вакансий", "Просмотр"));
        } else {
            resumeListController = ResumeListController.getInstance(true);
            resumeListController.registerObserver(this);
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Результаты поиска", "Список резюме", "Просмотр"));
        }
        // The subscription controller is obtained here but observed only while a subscribe request
        // is running.
        jobSubscriptionController = JobSubscriptionController.getInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // The first load always asks for the "all" period by name, independent of the spinner,
        // whose selection is applied only on later reloads.
        if (filtersType.equals("vacancy")) {
            vacancyListController.getVacancyList(mUrl, JobPeriodFilter.all.name());
        } else {
            resumeListController.getResumeList(mUrl, JobPeriodFilter.all.name());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the search form with the filter list held in the arguments, which setSearchFilters
        // keeps current. The method returns true for every item, so no menu item is passed on.
        if (item.getItemId() == R.id.search) {
            ArrayList<SearchFilter> searchFilters = getArguments().getParcelableArrayList("filters");
            startActivity(new Intent(getActivity(), JobSearchFormActivity.class)
                    .putExtra("search_form_url", JobSearchFormActivity.JOB_SEARCH_FORM_URL)
                    .putExtra("filters", searchFilters)
                    .putExtra("offer_type", filtersType));
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Результаты поиска", "Нажата кнопка", "Поиск"));
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_search_result, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        errorText = (TextView) view.findViewById(R.id.error_text);
        retryBtn = (Button) view.findViewById(R.id.retry_button);
        // Retrying after an error is the same as a pull-to-refresh: the adapter is dropped and the
        // first page is requested again.
        retryBtn.setOnClickListener(v -> onRefresh());
        positionName = (TextView) view.findViewById(R.id.position_name);
        itemsCountTextView = (TextView) view.findViewById(R.id.items_count);
        periodSelector = (Spinner) view.findViewById(R.id.period_selector);
        fillPeriodSelector();
        periodSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection comes from the initial adapter setup and is skipped
                if (canSelectPeriod) {
                    onRefresh();
                    // The spinner position is used as an index into JobPeriodFilter.values(),
                    // which holds because fillPeriodSelector adds the names in that same order.
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Результаты поиска", "Фильтр период", JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name()));
                } else {
                    canSelectPeriod = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        subscribeLayout = (LinearLayout) view.findViewById(R.id.subscribe_layout);
        subscribeLayout.setOnClickListener((v) -> {
            // Disabled until the request ends so repeated taps do not send duplicate
            // subscriptions; onSucceeded and onFailed enable it again and stop observing.
            subscribeLayout.setEnabled(false);
            jobSubscriptionController.registerObserver(this);
            jobSubscriptionController.subscribeSearchResult(filters.getType(), filters.getmJobFilters());
            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Результаты поиска", "Нажата кнопка", "Подписаться"));
        });
        // Subscribing is offered only to signed-in users who are not already subscribed;
        // onSucceeded re-evaluates this from each server result.
        if (!SakhApp.isAccountExists() || alreadySubscribed) {
            subscribeLayout.setVisibility(View.GONE);
        }
        filterList = (RecyclerView) view.findViewById(R.id.filter_list);
        StaggeredGridLayoutManager filterLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        filterList.setItemAnimator(new DefaultItemAnimator());
        filterList.setLayoutManager(filterLayoutManager);
        resultList = (RecyclerView) view.findViewById(R.id.result_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // True once the last visible row reaches the end of the list. Example: 5 rows on
                // screen, first visible at 15, 20 items in total gives 5 + 15 >= 20, so the next
                // page is requested.
                boolean isLoadMore = visibleItemCount + pastVisibleItems >= totalItemCount;
                // The isWorking check keeps the many scroll events from starting overlapping page
                // requests, and the count check stops paging once the server total is reached.
                if (filtersType.equals("vacancy") && !vacancyListController.isWorking() && isLoadMore) {
                    if (vacancyListAdapter.getItemTypeCount() < totalItems) {
                        // The adapter's item-type count is passed as the offset of the next page,
                        // together with the current filters and the selected period.
                        vacancyListController.getVacancyList(filters.getFiltersAsUrlParams(), vacancyListAdapter.getItemTypeCount(), JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                    }
                } else if (filtersType.equals("resume") && !resumeListController.isWorking() && isLoadMore) {
                    if (resumeListAdapter.getItemTypeCount() < totalItems) {
                        resumeListController.getResumeList(filters.getFiltersAsUrlParams(), resumeListAdapter.getItemTypeCount(), JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                    }
                }
            }
        });
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Spinner entries follow JobPeriodFilter.values() order, which keeps spinner positions and
     * enum ordinals the same.
     */
    private void fillPeriodSelector() {
        List<String> periods = new ArrayList<>();
        for (JobPeriodFilter period : JobPeriodFilter.values()) {
            periods.add(period.periodName);
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, periods);
        periodSelector.setAdapter(adapter);
    }

    private void setPositionNameVisibility(boolean visible) {
        if (visible) {
            // Callers pass true only when a position filter exists, so getPositionFilter is
            // non-null here.
            positionName.setText(filters.getPositionFilter().getTitle());
            positionName.setVisibility(View.VISIBLE);
        } else {
            positionName.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the controller created in onCreate for this filtersType is unregistered and
        // destroyed, together with the subscription controller.
        if (filtersType.equals("vacancy")) {
            vacancyListController.unregisterObserver(this);
            vacancyListController.destroy();
        } else {
            resumeListController.unregisterObserver(this);
            resumeListController.destroy();
        }
        jobSubscriptionController.unregisterObserver(this);
        jobSubscriptionController.destroy();
    }

    @Override
    public void onRefresh() {
        if (filtersType.equals("vacancy")) {
            if (vacancyListAdapter != null) {
                vacancyListAdapter.clear();
                vacancyListAdapter = null;
            }
            // Uses the server-side filters once a result has arrived, otherwise the initial URL.
            vacancyListController.getVacancyList(filters != null ? filters.getFiltersAsUrlParams() : mUrl, JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
        } else {
            if (resumeListAdapter != null) {
                resumeListAdapter.clear();
                resumeListAdapter = null;
            }
            resumeListController.getResumeList(filters != null ? filters.getFiltersAsUrlParams() : mUrl, JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
        }
        // The count and period selector are hidden until onSucceeded shows them again with the new
        // total.
        itemsCountTextView.setVisibility(View.GONE);
        periodSelector.setVisibility(View.GONE);
        subscribeLayout.setEnabled(true);
        totalItems = 0;
    }

    /**
     * Chooses the word form that follows a count, using its last two digits. Examples: 12 gives
     * the form for 11 to 19; 21 ends in 1 and gives the first case; 104 ends in 4 and gives the
     * second; 25 falls through to the default form.
     */
    private String getEndingString(int number) {
        int n = number;
        String s = "объявлений";
        n = n % 100;
        // Numbers ending in 11 to 19 take the default form even though their last digit is 1 to 4.
        if (n >= 11 && n <= 19) {
            return s;
        }
        int i = n % 10;
        switch (i) {
            case 1:
                return "объявление";
            case 2:
            case 3:
            case 4:
                return "объявления";
        }
        return s;
    }

    /**
     * Called once per adapter-less filter row; it also writes the list into the arguments so the
     * menu search opens the form with the same filters.
     */
    private void setSearchFilters(ArrayList<SearchFilter> searchFilters) {
        if (searchFilters != null && searchFilters.size() > 0) {
            getArguments().putParcelableArrayList("filters", searchFilters);
            filterList.setVisibility(View.VISIBLE);
            filterList.setAdapter(new SearchFiltersAdapter(getContext(), searchFilters, new SearchFiltersInterface() {
                @Override
                public void onFiltersChanged(ArrayList<SearchFilter> filters) {
                    Log.i("SearchFilters", "onFiltersChanged");
                    // A filter edit rebuilds the URL and restarts from the first page with the
                    // current period, dropping the adapter as onRefresh does.
                    mUrl = getUrlFromSearchFilters(filters);
                    if (filtersType.equals("vacancy")) {
                        if (vacancyListAdapter != null) {
                            vacancyListAdapter.clear();
                            vacancyListAdapter = null;
                        }
                        vacancyListController.getVacancyList(mUrl, JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                    } else {
                        if (resumeListAdapter != null) {
                            resumeListAdapter.clear();
                            resumeListAdapter = null;
                        }
                        resumeListController.getResumeList(mUrl, JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                    }
                    // The edited search counts as new; the next result's can-subscribe flag
                    // decides whether the subscribe button shows.
                    alreadySubscribed = false;
                }

                @Override
                public void onFilterDelete(SearchFilter filter, int position) {

                }

                @Override
                public void onFilterClick(SearchFilter filter) {
                    Log.i("SearchFilters", "onFilterClick");
                    // Opens the search form with the full filter list and the tapped filter, so
                    // the form can focus on that filter.
                    startActivity(new Intent(getActivity(), JobSearchFormActivity.class)
                            .putExtra("search_form_url", JobSearchFormActivity.JOB_SEARCH_FORM_URL)
                            .putExtra("filters", searchFilters)
                            .putExtra("focused_filter", filter)
                            .putExtra("offer_type", filtersType));
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Результаты поиска", "Нажата кнопка", "Фильтр"));
                }
            }));
        }
    }

    /**
     * Builds a query string of name=value pairs with each value URI-encoded. Example: filters a=1
     * and b="x y" give "?a=1&b=x%20y"; an empty list gives "?".
     */
    public String getUrlFromSearchFilters(ArrayList<SearchFilter> filters) {
        String params = "?";
        for (SearchFilter filter : filters) {
            params += filter.getFilter() + "=" + Uri.encode(filter.getValue());
            // An ampersand follows a filter unless that filter is the last element of the list
            // held in the filters field, so that field must be set before this is called.
            if (this.filters.getmJobFilters().indexOf(filter) < this.filters.getmJobFilters().size() - 1) {
                params += "&";
            }
        }
        return params;
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            // Subscription requests show no loading state; only list requests do.
            if (controller instanceof JobSubscriptionController) return;
            // With an existing adapter the request is a further page, shown as a loading footer;
            // without one it is a new search and takes over the whole screen.
            if (vacancyListAdapter != null) {
                vacancyListAdapter.addFooterLoad();
            } else if (resumeListAdapter != null) {
                resumeListAdapter.addFooterLoad();
            } else {
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            if (controller instanceof JobSubscriptionController) {
                // Subscription success: the button is hidden and static flags are set so the main
                // page and the result activity know the subscription list changed.
                Log.i("JobSearchResultFragment", (String) jobSubscriptionController.getResult());
                Toast.makeText(getContext(), YOU_SUBSCRIBED_TEXT, Toast.LENGTH_SHORT).show();
                jobSubscriptionController.unregisterObserver(this);
                subscribeLayout.setEnabled(true);
                subscribeLayout.setVisibility(View.GONE);
                alreadySubscribed = true;
                JobMainPageFragment.needRefresh = true;
                JobSearchResultActivity.subscribeListChanged = true;
            } else {
                if (filtersType.equals("vacancy")) {
                    VacancyList vacancyList = (VacancyList) vacancyListController.getResult();
                    // Filters from the server replace the current ones, so later pages and
                    // subscribing use what the server actually applied.
                    filters = new JobFiltersItem(vacancyList.getFilters(), filtersType);
                    if (vacancyListAdapter == null) {
                        vacancyListAdapter = new VacancyListAdapter(getContext());
                        // The error footer's retry requests the page after the items already
                        // loaded, not the first page.
                        vacancyListAdapter.setOnTryAgainClick(() -> {
                            vacancyListController.getVacancyList(filters.getFiltersAsUrlParams(), vacancyListAdapter.getItemTypeCount(), JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                        });
                        resultList.setAdapter(vacancyListAdapter);
                    }
                    // Items are appended, so only the newly added range is announced. Example: 20
                    // items before and 40 after give an insert at position 20 of 20 items.
                    int positionStart = vacancyListAdapter.getItemCount();
                    vacancyListAdapter.addItems(vacancyList.getVacancyList());
                    vacancyListAdapter.notifyItemRangeInserted(positionStart, vacancyListAdapter.getItemCount() - positionStart);
                    vacancyListAdapter.removeFooterError();
                    vacancyListAdapter.removeFooterLoad();
                    totalItems = vacancyList.getVacancyCount();
                    // The server decides subscribability: a result that cannot be subscribed to is
                    // treated as already subscribed and hides the button.
                    alreadySubscribed = !vacancyList.isCanSubscribe();
                } else {
                    ResumeList resumeList = (ResumeList) resumeListController.getResult();
                    filters = new JobFiltersItem(resumeList.getFilters(), filtersType);
                    if (resumeListAdapter == null) {
                        resumeListAdapter = new ResumeListAdapter(getContext());
                        resumeListAdapter.setOnTryAgainClick(() -> {
                            resumeListController.getResumeList(filters.getFiltersAsUrlParams(), resumeListAdapter.getItemTypeCount(), JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                        });
                        resultList.setAdapter(resumeListAdapter);
                    }
                    int positionStart = resumeListAdapter.getItemCount();
                    resumeListAdapter.addItems(resumeList.getResumeListItems());
                    resumeListAdapter.notifyItemRangeInserted(positionStart, resumeListAdapter.getItemCount() - positionStart);
                    resumeListAdapter.removeFooterError();
                    resumeListAdapter.removeFooterLoad();
                    totalItems = resumeList.getResumeCount();
                    alreadySubscribed = !resumeList.isCanSubscribe();
                }
                if (SakhApp.isAccountExists() && !alreadySubscribed) {
                    subscribeLayout.setVisibility(View.VISIBLE);
                } else {
                    subscribeLayout.setVisibility(View.GONE);
                }
                itemsCountTextView.setText(String.format("%s %s", totalItems, getEndingString(totalItems)));
                itemsCountTextView.setVisibility(View.VISIBLE);
                periodSelector.setVisibility(View.VISIBLE);
            }
            // The filter row is built only once; filter edits keep the existing row and its
            // adapter.
            if (filterList.getAdapter() == null) {
                setSearchFilters(filters.getmJobFilters());
            }
            setPositionNameVisibility(filters.getPositionFilter() != null);
            refresh.setRefreshing(false);
            // An adapter with no item types means the search returned nothing, so the empty screen
            // is shown instead of the list.
            if (resultList.getAdapter() != null && ((RecyclerAdapterWithAdvert) resultList.getAdapter()).getItemTypeCount() == 0) {
                flipper.setDisplayedChild(EMPTY_LAYOUT);
            } else {
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }


    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The spinner is stopped for every failure, including subscription failures.
            refresh.setRefreshing(false);
            if (controller instanceof JobSubscriptionController) {
                subscribeLayout.setEnabled(true);
                jobSubscriptionController.unregisterObserver(this);
                return;
            }
            // A failed further page keeps the loaded items visible and replaces the loading footer
            // with an error footer whose retry loads that page again.
            if (vacancyListAdapter != null) {
                vacancyListAdapter.removeFooterLoad();
                vacancyListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            } else if (resumeListAdapter != null) {
                resumeListAdapter.removeFooterLoad();
                resumeListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                // A failed new search shows the controller's message on the full error screen,
                // where the retry button calls onRefresh.
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SEARCH_RESULT_URL", mUrl);
        outState.putString("vacancy", filtersType);
        // A null list is stored when no filters are known yet; onCreate then leaves filters unset
        // and relies on the saved URL.
        outState.putParcelableArrayList("filters", filters != null ? filters.getmJobFilters() : null);
        outState.putBoolean("ALREADY_SUBSCRIBED", alreadySubscribed);
    }

}
