/*
 * Shows a company's vacancies as a paged list with a total count, pull-to-refresh and a loading
 * footer. onActivityCreated registers with the shared controller and asks for the first page, and
 * scrolling to the end asks for more, passing the adapter's item type count. Each success appends
 * a page and creates the adapter on the first data. A failure shows a full error screen before any
 * data and an error footer after. Refresh drops the adapter, so the next result rebuilds the list
 * from the start.
 */
package sakh.com.job.company;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import sakh.com.job.vacancy.VacancyList;
import sakh.com.job.vacancy.VacancyListAdapter;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class CompanyVacancyListFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener{
    private static final String COMPANY_ID = "company_id";

    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private CompanyVacancyListController companyVacancyListController;
    private Toolbar mToolbar;
    private ViewFlipper flipper;
    private TextView errorText;
    private SwipeRefreshLayout refresh;
    private TextView vacancyCount;
    private RecyclerView companyVacanciesList;

    private String companyId;
    private VacancyListAdapter vacancyListAdapter;
    /**
     * Total vacancy count from the last successful response; scroll paging stops once the
     * adapter's item type count reaches it.
     */
    private int totalItems;

    public static CompanyVacancyListFragment newInstance(String companyId) {
        CompanyVacancyListFragment fragment = new CompanyVacancyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(COMPANY_ID, companyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start makes a new controller; on restore the existing one and its state are
        // reused.
        companyVacancyListController = CompanyVacancyListController.getInstance(savedInstanceState == null);
        if (getArguments() != null){
            companyId = getArguments().getString(COMPANY_ID);
        }
        Analytics.trackEventToYandex("Работа",
                String.format("{\"%s\": \"%s\"}", "Вакансии компании",
                        "Просмотр"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        mToolbar.setTitle("Вакансии компании");

        // Registering and the first request happen here, once per activity creation rather than on
        // each start, and the observer stays registered until onDestroy.
        companyVacancyListController.registerObserver(this);
        if (!TextUtils.isEmpty(companyId)) {
            companyVacancyListController.getCompanyVacancyList(companyId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_company_vacancies, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        errorText = (TextView) view.findViewById(R.id.error_text);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);

        vacancyCount = (TextView) view.findViewById(R.id.vacancy_count);
        companyVacanciesList = (RecyclerView) view.findViewById(R.id.company_vacancies);
        companyVacanciesList.setLayoutManager(new LinearLayoutManager(getContext()));
        companyVacanciesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // True when the visible window reaches the end: with 20 items, the first visible
                // at position 12 and 8 children shown, 12 + 8 = 20 counts as the last item.
                boolean isLastItem = ((visibleItemCount + pastVisibleItems) >= totalItemCount);

                //если загрузка не идёт, список долистан до конца и загружены ещё не все вакансии
                if (!companyVacancyListController.isWorking() && isLastItem && vacancyListAdapter.getItemTypeCount() < totalItems){
                    // The same count that was compared with totalItems is passed with the request,
                    // so loading continues from where the list ends.
                    companyVacancyListController.getCompanyVacancyList(companyId, vacancyListAdapter.getItemTypeCount());
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        companyVacancyListController.unregisterObserver(this);
        companyVacancyListController.destroy();
    }

    @Override
    public void onRefresh() {
        // Clearing and nulling the adapter makes onStarted show the full wait screen and
        // onSucceeded build a new adapter, so the refreshed first page replaces the old list
        // instead of being appended to it.
        vacancyListAdapter.clear();
        vacancyListAdapter = null;
        companyVacancyListController.getCompanyVacancyList(companyId);
    }

    /**
     * Picks the Russian plural form for a count. A last-two-digit value of 11 to 19 always takes
     * the plural; otherwise a last digit of 1 takes the singular and 2 to 4 the paucal form. For
     * example 21 gives "вакансия", 112 gives "вакансий", 34 gives "вакансии", and 5 or 0 give
     * "вакансий".
     */
    private String getEndingString(int count){
        int iCount = count % 100;
        String str = "вакансий";
        if (iCount < 11 || iCount > 19){
            iCount %= 10;
            if (iCount == 1){
                str = "вакансия";
            } else if (iCount == 2 || iCount == 3 || iCount == 4){
                str = "вакансии";
            }
        }
        return str;
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()){
            // With an adapter present, a further page is being appended, so a footer spinner shows
            // instead of replacing the list with the wait screen.
            if (vacancyListAdapter != null) {
                vacancyListAdapter.addFooterLoad();
            } else {
                flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        VacancyList vacancyList = (VacancyList) companyVacancyListController.getResult();
        // Every response resets totalItems and the count label, so the header follows the latest
        // total the server reports.
        totalItems = vacancyList.getVacancyCount();
        vacancyCount.setText(String.format("%s %s", totalItems, getEndingString(totalItems)));
        vacancyCount.setVisibility(View.VISIBLE);

        // The adapter is created on the first success only; its try-again callback requests again,
        // passing the current item type count.
        if (vacancyListAdapter == null) {
            vacancyListAdapter = new VacancyListAdapter(getContext());
            vacancyListAdapter.setOnTryAgainClick(() ->
                    companyVacancyListController.getCompanyVacancyList(companyId, vacancyListAdapter.getItemTypeCount()));
            companyVacanciesList.setAdapter(vacancyListAdapter);
        }
        // The size is stored before appending so that only the new range is announced: with 20
        // before and 40 after, 20 rows starting at position 20 are notified.
        int positionStart = vacancyListAdapter.getItemCount();
        vacancyListAdapter.addItems(vacancyList.getVacancyList());
        vacancyListAdapter.notifyItemRangeInserted(positionStart, vacancyListAdapter.getItemCount() - positionStart);

        // The footers are removed after the insert, so any error or loading row left by earlier
        // requests goes away once data arrives.
        vacancyListAdapter.removeFooterError();
        vacancyListAdapter.removeFooterLoad();

        // Stops the pull-to-refresh spinner in case onRefresh started it.
        refresh.setRefreshing(false);
        flipper.setDisplayedChild(CONTENT_LAYOUT);
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            refresh.setRefreshing(false);
            // Once data is shown, a failed page swaps the loading footer for an error footer and
            // keeps the list visible; with no adapter, the whole screen switches to the error
            // message.
            if (vacancyListAdapter != null) {
                vacancyListAdapter.removeFooterLoad();
                vacancyListAdapter.addFooterError();
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                errorText.setText(controller.getErrorMessage());
                flipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }
}
