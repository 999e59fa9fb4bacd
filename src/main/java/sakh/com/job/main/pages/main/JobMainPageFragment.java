/*
 * Shows the job section's main page. A ViewFlipper switches between a wait screen, a list and an
 * error screen as the shared JobMainPageController reports start, success or failure through the
 * DataLoadListener callbacks. The fragment registers with the controller in onCreate and loads in
 * onResume while the static needRefresh flag is set. On success it builds a new adapter from the
 * JobMainPageItems sections in a fixed order, each with a title divider and often a "show all" row
 * that opens a full list screen. A swipe and the retry button both reload.
 */
package sakh.com.job.main.pages.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.job.company.CompaniesItem;
import sakh.com.job.main.pages.main.search.JobSearchFormActivity;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.job.notifications.JobAllNotificationsActivity;
import sakh.com.job.vacancy.express.ExpressVacancyListActivity;
import sakh.com.job.vacancy.express.ExpressVacancyListItem;
import sakh.com.job.vacancy.individual.IndividualVacancyListActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.ShowAllItem;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.ItemTitleDivider;
import sakh.com.search.SearchFilter;

public class JobMainPageFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * These are child indexes for setDisplayedChild, so they must match the order of the flipper's
     * children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    /**
     * It is static, so every instance shares it. It is set true in each onCreate, cleared only
     * after a successful render, and checked in onResume so that coming back to a loaded page does
     * not reload it.
     */
    public static boolean needRefresh = true;

    private JobMainPageController mJobMainPageController;

    private ViewFlipper flipper;
    private LinearLayout searchView;
    private RecyclerView jobMainList;
    private TextView errorText;
    private Button retryBtn;
    private SwipeRefreshLayout refresh;

    public static JobMainPageFragment newInstance() {
        return new JobMainPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needRefresh = true;
        // With no saved state a new controller is forced. After recreation from saved state, the
        // existing static instance and its last result are reused.
        mJobMainPageController = JobMainPageController.getInstance(savedInstanceState == null);
        mJobMainPageController.registerObserver(this);
        // The format call produces a JSON-like payload, {"Поиск": "Просмотр"}, which is logged
        // each time the fragment is created.
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}",
                "Поиск", "Просмотр")
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_search_page, container, false);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        searchView = (LinearLayout) view.findViewById(R.id.search_view);
        jobMainList = (RecyclerView) view.findViewById(R.id.job_main_list);
        jobMainList.setLayoutManager(new LinearLayoutManager(getContext()));
        jobMainList.setItemAnimator(new DefaultItemAnimator());

        errorText = (TextView) view.findViewById(R.id.error_text);
        retryBtn = (Button) view.findViewById(R.id.retry_button);
        // Retry takes the same path as a swipe refresh, so both lead to the same callbacks.
        retryBtn.setOnClickListener(v -> onRefresh());

        searchView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), JobSearchFormActivity.class);
            intent.putExtra("search_form_url", JobSearchFormActivity.JOB_SEARCH_FORM_URL);
            // An empty filter list opens the search form with no filters preselected.
            intent.putExtra("filters", new ArrayList<SearchFilter>());
            startActivity(intent);

            Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                    "Поиск", "Нажата кнопка", "Поиск"));
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is skipped after a successful load. A failed load leaves the flag true, so the next
        // resume tries again.
        if(needRefresh) {
            mJobMainPageController.getMainContentList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This listener is unregistered first. Then destroy clears the static controller, so the
        // next fresh onCreate builds a new one.
        mJobMainPageController.unregisterObserver(this);
        mJobMainPageController.destroy();
    }

    @Override
    public void onRefresh() {
        mJobMainPageController.getMainContentList();
    }

    @Override
    public void onStarted(BaseController controller) {
        // The isAdded check keeps the view fields from being touched by a callback that arrives
        // while the fragment is not attached.
        if(isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if(isAdded()) {
            // The cast holds because getMainContentList requests JobMainPageResponse, whose
            // getContent returns JobMainPageItems.
            final JobMainPageItems mainPageContent = (JobMainPageItems) mJobMainPageController.getResult();
            // A null body leaves the flipper and the spinner as they are.
            if (mainPageContent != null) {
                // A new adapter is made on every success, so a refresh replaces the whole list
                // instead of adding to it.
                JobMainPageAdapter jobMainPageAdapter = new JobMainPageAdapter(getContext(), getActivity());

                // The JobMainPageItems getters return null for missing or empty lists, so an empty
                // section adds no title and no "show all" row.
                if (mainPageContent.getNotificationList() != null) {

                    jobMainPageAdapter.addItems(mainPageContent.getNotificationList());

                    ShowAllItem showAllNotifications = new ShowAllItem("Смотреть все уведомления");
                    showAllNotifications.setShowAllListener(() -> {
                        Intent intent = new Intent(getContext(), JobAllNotificationsActivity.class);
                        startActivity(intent);
                        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                "Поиск", "Нажата кнопка", "Список уведомлений"));
                    });
                    // The "show all" row goes through addItemBeforeAdv, while section titles are
                    // added straight into getItems().
                    jobMainPageAdapter.addItemBeforeAdv(showAllNotifications);
                }

                if (mainPageContent.getCompanyItems() != null) {
                    jobMainPageAdapter.getItems().add(new ItemTitleDivider("Вакансии компаний"));
                    // All companies are wrapped in one CompaniesItem row, not added as one row per
                    // company.
                    jobMainPageAdapter.getItems().add(new CompaniesItem(mainPageContent.getCompanyItems()));
                }

                if (mainPageContent.getExpressVacancyItems() != null) {
                    jobMainPageAdapter.getItems().add(new ItemTitleDivider("Срочные вакансии"));
                    // Express vacancies also go into a single row that holds the whole list.
                    jobMainPageAdapter.getItems().add(new ExpressVacancyListItem(mainPageContent.getExpressVacancyItems()));

                    ShowAllItem showAllExpressVacancy = new ShowAllItem("Смотреть все");
                    showAllExpressVacancy.setShowAllListener(() -> {
                        Intent intent = new Intent(getContext(), ExpressVacancyListActivity.class);
                        startActivity(intent);
                        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                "Поиск", "Нажата кнопка", "Список срочных вакансий"));
                    });
                    jobMainPageAdapter.addItemBeforeAdv(showAllExpressVacancy);
                }

                if (mainPageContent.getJobCategoriesItem() != null) {
                    jobMainPageAdapter.getItems().add(new ItemTitleDivider("Популярное"));
                    // Categories arrive as one ready-made item and are added as they are.
                    jobMainPageAdapter.getItems().add(mainPageContent.getJobCategoriesItem());
                }

                if (mainPageContent.getVacancyListItems() != null) {

                    // view type 1 marks an ad item at the end of the list
                    if(jobMainPageAdapter.getItemViewType(jobMainPageAdapter.getItemCount() - 1) == RecyclerAdapterWithAdvert.ITEM_ADVERT_NATIVE) {
                        // When the last item is a native ad, the title is inserted at
                        // getItemCount() - 2. For example, with five items and the ad at index 4,
                        // the title goes to index 3.
                        jobMainPageAdapter.getItems().add(jobMainPageAdapter.getItemCount() - 2, new ItemTitleDivider("Последние вакансии"));
                    } else {
                        jobMainPageAdapter.getItems().add(new ItemTitleDivider("Последние вакансии"));
                    }
                    jobMainPageAdapter.addItems(mainPageContent.getVacancyListItems());

                    ShowAllItem showAllVacancy = new ShowAllItem("Смотреть все");
                    showAllVacancy.setShowAllListener(() -> {
                        Intent intent = new Intent(getContext(), JobSearchResultActivity.class);
                        // The result screen gets an empty parcelable filter list, a flag saying
                        // the filters come as parcelables, the vacancy type under the key
                        // "vacancy", and a not-subscribed flag.
                        intent.putParcelableArrayListExtra("filters", new ArrayList<Parcelable>());
                        intent.putExtra("HAS_PARCELABLE_FILTERS", true);
                        intent.putExtra("vacancy", JobFiltersItem.VACANCY_TYPE);
                        intent.putExtra("ALREADY_SUBSCRIBED", false);
                        startActivity(intent);
                        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                "Поиск", "Нажата кнопка", "Список вакансий"));
                    });
                    jobMainPageAdapter.addItemBeforeAdv(showAllVacancy);
                }

                // Unlike the other lists, this one is not turned into null when empty, so an empty
                // "boardList" still adds a title and a "show all" row.
                if (mainPageContent.getIndividualVacancyItems() != null) {
                    jobMainPageAdapter.getItems().add(new ItemTitleDivider("Частные объявления"));
                    jobMainPageAdapter.addItems(mainPageContent.getIndividualVacancyItems());

                    ShowAllItem showAllIndividualVacancy = new ShowAllItem("Смотреть все");
                    showAllIndividualVacancy.setShowAllListener(() -> {
                        Intent intent = new Intent(getContext(), IndividualVacancyListActivity.class);
                        startActivity(intent);
                        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                                "Поиск", "Нажата кнопка", "Список частных вакансий"));
                    });
                    jobMainPageAdapter.addItemBeforeAdv(showAllIndividualVacancy);
                }

                jobMainList.setAdapter(jobMainPageAdapter);
                // The flag is cleared only here, after the adapter is set, so later resumes keep
                // this list.
                needRefresh = false;

                flipper.setDisplayedChild(CONTENT_LAYOUT);
                // This stops the swipe spinner for loads started by a swipe and by the retry
                // button alike.
                refresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if(isAdded()) {
            refresh.setRefreshing(false);
            // The error text comes from the failing controller, and the retry button on this
            // screen calls onRefresh.
            errorText.setText(controller.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
