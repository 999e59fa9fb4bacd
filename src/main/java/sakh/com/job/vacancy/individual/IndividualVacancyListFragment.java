/*
 * Shows a paged list of individual vacancies for a chosen period. A controller does the loading
 * and reports back through the DataLoadListener callbacks: the first page replaces the full-screen
 * waiting view with the list, and later pages, requested by the scroll listener at the end of the
 * list, are appended with a loading or error footer in between. Swipe-to-refresh, the error retry
 * button and a new spinner period all go through onRefresh, which drops the adapter and starts
 * from the first page. After each reply a label shows the total with the matching Russian word
 * form.
 */
package sakh.com.job.vacancy.individual;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.job.main.pages.main.search.JobPeriodFilter;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class IndividualVacancyListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * ViewFlipper child indexes in layout order: waiting, list, error, and an empty view shown
     * when the total is zero.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private static final int EMPTY_LIST = 3;

    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private Button retryBtn;
    private IndividualVacancyListController individualVacancyListController;
    private IndividualVacancyListAdapter individualVacancyListAdapter;

    private SwipeRefreshLayout refresh;
    /**
     * Total from the last reply; reset to 0 on refresh so the scroll listener does not page until
     * a new reply arrives.
     */
    private int totalItems;

    private TextView itemsCountTextView;
    private Spinner periodSelector;
    private RecyclerView individualVacancyList;
    /**
     * The spinner reports its initial selection through onItemSelected once laid out; this flag
     * swallows that first call so only later picks reload.
     */
    private boolean canSelectPeriod = false;

    public static IndividualVacancyListFragment newInstance() {
        return new IndividualVacancyListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        individualVacancyListController = IndividualVacancyListController.getInstance(true);
        individualVacancyListController.registerObserver(this);

        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Список частных вакансий", "Просмотр"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // The spinner position indexes JobPeriodFilter.values(), which holds because
        // fillPeriodSelector added labels in the same enum order; the constant's name is what the
        // request gets.
        individualVacancyListController.getIndividualVacancyList(JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_individual_vacancies, container, false);

        mToolbar = view.findViewById(R.id.toolbar);

        refresh = view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);

        flipper = view.findViewById(R.id.flipper);
        errorText = view.findViewById(R.id.error_text);
        retryBtn = view.findViewById(R.id.retry_button);
        retryBtn.setOnClickListener((v)->{
            onRefresh();
        });

        itemsCountTextView = view.findViewById(R.id.items_count);
        periodSelector = view.findViewById(R.id.period_selector);
        fillPeriodSelector();
        periodSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (canSelectPeriod) {
                    onRefresh();
                    Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Список частных вакансий", "Фильтр период",JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name()));
                } else {
                    canSelectPeriod = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        individualVacancyList = view.findViewById(R.id.vacancies);
        individualVacancyList.setLayoutManager(new LinearLayoutManager(getContext()));
        individualVacancyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();

                // The end is reached when the first visible index plus the visible rows covers the
                // whole count, e.g. 5 visible from index 15 with 20 items gives 20 >= 20.
                boolean endOfScroll = (visibleItemCount + pastVisibleItems >= totalItemCount);
                // Pages only when no request is running and fewer rows than totalItems are held;
                // the adapter's getItemTypeCount is passed as the first argument along with the
                // period.
                if (!individualVacancyListController.isWorking() && endOfScroll
                        && individualVacancyListAdapter.getItemTypeCount() < totalItems) {
                    individualVacancyListController.getIndividualVacancyList(individualVacancyListAdapter.getItemTypeCount(),
                            JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        individualVacancyListController.unregisterObserver(this);
        individualVacancyListController.destroy();
    }

    @Override
    public void onRefresh() {
        // Dropping the adapter makes the next onStarted show the full-screen wait view and the
        // next onSucceeded build a fresh adapter instead of appending.
        if (individualVacancyListAdapter != null) {
            individualVacancyListAdapter.clear();
            individualVacancyListAdapter = null;
        }
        // Label and spinner stay hidden until the new reply arrives.
        itemsCountTextView.setVisibility(View.GONE);
        periodSelector.setVisibility(View.GONE);
        totalItems = 0;
        individualVacancyListController.getIndividualVacancyList(JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
    }

    private void fillPeriodSelector() {
        List<String> periods = new ArrayList<>();
        for (JobPeriodFilter period: JobPeriodFilter.values()) {
            periods.add(period.periodName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, periods);
        periodSelector.setAdapter(adapter);
    }

    private String getEndingString(int count) {
        // Picks the word form for the count: 11 to 19 in the last two digits keep the default,
        // otherwise the last digit decides, e.g. 21 ends in 1, 34 in 4, while 112 gives 12 and
        // keeps the default, as do endings 0 and 5 to 9.
        int i = count % 100;
        String ending = "объявлений";

        if (i >= 11 && i <= 19) {
            ending = "объявлений";
        } else {
            i = i % 10;

            switch (i) {
                case (1): ending = "объявление"; break;
                case (2):
                case (3):
                case (4): ending = "объявления"; break;
            }
        }

        return ending;
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            // No adapter means a first page, so the whole screen waits; with rows shown, a loading
            // footer is appended instead.
            if (individualVacancyListAdapter == null) {
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            } else {
                individualVacancyListAdapter.addFooterLoad();
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            IndividualVacancyList result = (IndividualVacancyList) individualVacancyListController.getResult();

            if (individualVacancyListAdapter == null) {
                // Created on the first successful reply; its retry callback repeats the request
                // with the same arguments the scroll listener uses.
                individualVacancyListAdapter = new IndividualVacancyListAdapter(getContext());
                individualVacancyListAdapter.setOnTryAgainClick(()-> {
                    individualVacancyListController.getIndividualVacancyList(individualVacancyListAdapter.getItemTypeCount(),
                            JobPeriodFilter.values()[periodSelector.getSelectedItemPosition()].name());
                });
                individualVacancyList.setAdapter(individualVacancyListAdapter);
            }

            // Footers are removed before size is read, so the insert range starts right after the
            // existing rows rather than after a footer.
            individualVacancyListAdapter.removeFooterError();
            individualVacancyListAdapter.removeFooterLoad();
            int size = individualVacancyListAdapter.getItemCount();
            individualVacancyListAdapter.addItems(result.getBoardList());
            individualVacancyListAdapter.notifyItemRangeInserted(size, result.getBoardList().size());

            // Each reply overwrites the total, which the scroll listener compares with the loaded
            // count.
            totalItems = result.getBoardCount();

            String totalItemsText = String.format("%s %s", totalItems, getEndingString(totalItems));
            itemsCountTextView.setText(totalItemsText);
            itemsCountTextView.setVisibility(View.VISIBLE);
            periodSelector.setVisibility(View.VISIBLE);

            refresh.setRefreshing(false);

            if (totalItems == 0) {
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
            // Without an adapter nothing is listed yet, so the full-screen error with the message
            // shows; otherwise the loading footer becomes an error footer whose retry goes through
            // the adapter's onTryAgainClick, and the rows stay visible.
            if (individualVacancyListAdapter == null) {
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                individualVacancyListAdapter.removeFooterLoad();
                individualVacancyListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }
}
