/*
 * Shows a paged, pull-to-refresh list of companies for a catalog section, a favorites list or a
 * search query, with a shared BusinessCompaniesListController doing the loading and reporting back
 * through the DataLoadListener callbacks. onCreate reads the section id, search string, headings
 * and banner from saved state or arguments. onCreateView builds the views and listeners, and
 * onActivityCreated attaches the adapter, registers as observer and either replays a cached result
 * or requests the first page. Every later request (scroll to end, retry, sort change, refresh,
 * search submit) calls getCompaniesList with getRequestKey() and the adapter's item count as
 * offset. onStarted, onSucceeded and onFailed then switch the ViewFlipper and the adapter's
 * footers.
 */
package sakh.com.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.Contact;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

/**
 * CompaniesListFragment
 */

public class CompaniesListFragment extends BaseFragment implements
        DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Child indexes for the ViewFlipper, passed straight to setDisplayedChild, so they must follow
     * the order of the flipper's children in the inflated layout.
     */
    private final static int PLEASE_WAIT_LAYOUT = 0;
    private final static int CONTENT_LAYOUT = 1;
    private final static int ERROR_LAYOUT = 2;
    private final static int EMPTY_LAYOUT = 3;

    /**
     * Intent extra key that carries a tapped company, serialized to JSON, to
     * CompanyDetailsActivity.
     */
    public final static String COMPANY = "company";

    /**
     * Keys shared by the argument bundle written in newInstance and the saved-state bundle, so
     * onCreate reads either source under the same names.
     */
    private static final String BUSINESS_SECTION_ID = "bussines_section_id";
    private static final String BUSINESS_SECTION_NAME = "bussines_section_name";
    private static final String BUSINESS_SUBSECTION_NAME = "bussines_subsection_name";
    private static final String BUSINESS_SEARCH_STRING = "bussines_search_string";
    private static final String BUSINESS_IS_SEARCH = "bussines_is_search";
    private static final String BUSINESS_BANNER = "bussines_banner";
    private static final String SORT_SPINNER_FIRST_CALL = "sort_spinner_first_call";

    /**
     * Page size sent with every getCompaniesList call. The offset is the adapter's
     * getItemTypeCount(), so with 30 rows shown the next request asks for rows starting at offset
     * 30.
     */
    public static int LOAD_ROWS_COUNT = 30;

    /**
     * Section requested when not searching; FAVORITE_LIST_ID selects the favorites list.
     */
    private int mSectionId;

    /**
     * Decides whether getRequestKey sends mSearchString or the section id. It becomes true only
     * through newInstance with a non-null search string or through a submitted query.
     */
    private boolean mIsSearch;
    private String mSearchString;
    private final String mQuerySearch = "";

    private String mSectionName;
    private String mSubSectionName;
    /**
     * Lets the spinner's first onItemSelected callback, which Android fires for the initial
     * selection, pass without reloading the list; it is cleared after that first call.
     */
    private boolean mSortSpinnerFirstCall = true;

    /**
     * Sentinel section id; together with a null search string it makes isFavoritesList true.
     */
    public final static int FAVORITE_LIST_ID = -1;

    /**
     * Данные моделей
     * {@link CompaniesListAdapter}
     * {@link BusinessCompaniesListController}
     */

    private CompaniesListAdapter mCompaniesListAdapter = null;
    /**
     * Shared controller holding the accumulated result, the last response, the total count and the
     * busy flag that the callbacks and the scroll listener consult.
     */
    private BusinessCompaniesListController mCompaniesListModel;

    /**
     * UI элементы
     * {@link SearchView}
     * {@link SwipeRefreshLayout}
     * {@link RecyclerView}
     * {@link ViewFlipper}
     */
    private Toolbar mToolbar;
    private LinearLayout mGroupNameLayout;
    private LinearLayout mEatBanner;
    private SearchView mSearchView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mCompaniesList = null;
    private ViewFlipper mFlipper = null;
    private Spinner mSortSpinner;

    private LinearLayoutManager mLayoutManager;

    /**
     * Selects the extra banner block; it is stored in bundles as a string and read back with
     * valueOf, so it must never be null.
     */
    private BusinessBanner mBanner;

    private FloatingActionButton mAddAds;
    private Button mRepeatButton;

    /**
     * Activity captured in onCreate and used for colors, toasts, package checks and intents.
     */
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends a view event on every onCreate, including a recreation after a configuration
        // change.
        Analytics.trackEventToYandex("Бизнес", "{\"Список компаний\": \"Просмотр\"}");

        mContext = getActivity();

        // Saved state takes precedence over arguments, so a query submitted after creation and
        // cleared headings survive recreation.
        if (savedInstanceState != null) {

            mSectionId = savedInstanceState.getInt(BUSINESS_SECTION_ID);
            mSearchString = savedInstanceState.getString(BUSINESS_SEARCH_STRING);
            mIsSearch = savedInstanceState.getBoolean(BUSINESS_IS_SEARCH);
            mSectionName = savedInstanceState.getString(BUSINESS_SECTION_NAME);
            mSubSectionName = savedInstanceState.getString(BUSINESS_SUBSECTION_NAME);
            mBanner = BusinessBanner.valueOf(savedInstanceState.getString(BUSINESS_BANNER));
            mSortSpinnerFirstCall = savedInstanceState.getBoolean(SORT_SPINNER_FIRST_CALL);

        } else {
            // When newInstance got a null search string, these keys are absent, so getBoolean
            // yields false and getString yields null.
            mSectionId = getArguments().getInt(BUSINESS_SECTION_ID);
            mIsSearch = getArguments().getBoolean(BUSINESS_IS_SEARCH);
            mSearchString = getArguments().getString(BUSINESS_SEARCH_STRING);
            mSectionName = getArguments().getString(BUSINESS_SECTION_NAME);
            mSubSectionName = getArguments().getString(BUSINESS_SUBSECTION_NAME);
            mBanner = BusinessBanner.valueOf(getArguments().getString(BUSINESS_BANNER));

        }
        // The flag is true only when there is no saved state; that is also the only case where
        // onActivityCreated does not try to replay getResult().
        mCompaniesListModel = BusinessCompaniesListController.getInstance(savedInstanceState == null);

    }

    /**
     * Освобождает все ссылки на данные
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters on every destroy so the controller stops calling into this instance. The
        // controller is destroyed only when the activity is finishing, which keeps its result
        // across rotation for replay.
        mCompaniesListModel.unregisterObserver(this);
        if (getActivity().isFinishing()) {
            mCompaniesListModel.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(BUSINESS_SECTION_ID, mSectionId);
        outState.putBoolean(BUSINESS_IS_SEARCH, mIsSearch);
        outState.putString(BUSINESS_SEARCH_STRING, mSearchString);
        outState.putString(BUSINESS_SECTION_NAME, mSectionName);
        outState.putString(BUSINESS_SUBSECTION_NAME, mSubSectionName);
        // mBanner must be non-null here; the string written is what valueOf reads back in
        // onCreate.
        outState.putString(BUSINESS_BANNER, mBanner.toString());
        outState.putBoolean(SORT_SPINNER_FIRST_CALL, mSortSpinnerFirstCall);
    }

    /**
     * A non-null searchString puts the list in search mode, and the string becomes the request
     * key; with null the key is sectionId. banner must be non-null because toString is called on
     * it.
     */
    public static CompaniesListFragment newInstance(int sectionId,
                                                    String searchString,
                                                    String sectionName,
                                                    String subSectionName,
                                                    BusinessBanner banner) {

        CompaniesListFragment fragment = new CompaniesListFragment();
        Bundle args = new Bundle();
        args.putInt(BUSINESS_SECTION_ID, sectionId);
        args.putString(BUSINESS_SECTION_NAME, sectionName);
        args.putString(BUSINESS_SUBSECTION_NAME, subSectionName);
        args.putString(BUSINESS_BANNER, banner.toString());
        if (searchString != null) {
            args.putString(BUSINESS_SEARCH_STRING, searchString);
            args.putBoolean(BUSINESS_IS_SEARCH, true);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Favorites only when the sentinel id is set and no search string exists. A search from
     * favorites sets mSearchString, but the menu decision is made only in onCreateView.
     */
    private boolean isFavoritesList() {
        return mSectionId == CompaniesListFragment.FAVORITE_LIST_ID && mSearchString == null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // The adapter is created here, after onCreateView, so the listeners set there must not
        // reach mCompaniesListAdapter earlier; the spinner's skipped first callback keeps
        // onRefresh from running then.
        mCompaniesListAdapter = new CompaniesListAdapter(getContext());
        mCompaniesList.setAdapter(mCompaniesListAdapter);

        // Registered before any request so that onStarted, onSucceeded and onFailed reach this
        // fragment.
        mCompaniesListModel.registerObserver(this);

        if (mIsSearch) {
            getActivity().setTitle("Результат поиска");
        }
        // On recreation with a cached result, onSucceeded runs directly; the new adapter is empty,
        // so it receives the whole getResult(). Otherwise the first page is requested, sorted when
        // the second spinner entry (position 1) is chosen.
        if (savedInstanceState != null && mCompaniesListModel.getResult() != null) {
            onSucceeded(mCompaniesListModel);
        } else {

            mCompaniesListModel.getCompaniesList(
                    getRequestKey(),
                    mCompaniesListAdapter.getItemTypeCount(),
                    LOAD_ROWS_COUNT,
                    mIsSearch,
                    mSortSpinner.getSelectedItemPosition() == 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.business_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setQueryHint("Поиск по каталогу...");

        // When opened with a non-empty search string, the search action is expanded and prefilled
        // without submitting (false), then loses focus so the keyboard stays closed.
        if (mSearchString != null && !mSearchString.isEmpty()) {
            MenuItemCompat.expandActionView(menu.findItem(R.id.search));
            mSearchView.setQuery(mSearchString, false);
            mSearchView.clearFocus();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting switches to search mode: waiting layout, headings dropped, adapter
                // and controller result emptied. Clearing the controller result matters because
                // onSucceeded adds all of getResult() to an empty adapter, which would otherwise
                // carry over old rows.
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);

                mIsSearch = true;
                mSearchString = query;
                mSectionName = null;
                mSubSectionName = null;
                mGroupNameLayout.setVisibility(View.GONE);
                mCompaniesListAdapter.clear();
                mCompaniesListAdapter.notifyDataSetChanged();
                mCompaniesListModel.clearResult();

                // Offset 0 because the adapter was just emptied.
                mCompaniesListModel.getCompaniesList(getRequestKey(),
                        0, LOAD_ROWS_COUNT, mIsSearch);

                mSearchView.clearFocus();

                Analytics.trackEventToYandex("Бизнес", "{\"Список компаний\": {\"Нажата кнопка\":\"Поиск\"}}");

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes are consumed without action; a search runs only on submit.
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_business_companies_list, container, false);
        mToolbar = (Toolbar) root.findViewById(R.id.toolbar);
        mGroupNameLayout = (LinearLayout) root.findViewById(R.id.layout_group_name);
        mEatBanner = (LinearLayout) root.findViewById(R.id.eatBanner);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSortSpinner = (Spinner) root.findViewById(R.id.sort);
        // Reset on each view creation because the new spinner fires its initial selection again.
        mSortSpinnerFirstCall = true;
        mSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The view argument can be null, so the selected text is recolored only when a
                // view is given.
                if (view != null) {
                    ((TextView) view).setTextColor(
                            ContextCompat.getColor(mContext, R.color.orange));
                }

                // Only selections after the initial callback reload; onRefresh restarts from an
                // empty list with the new sort flag.
                if (!mSortSpinnerFirstCall) {
                    onRefresh();
                    Analytics.trackEventToYandex("Бизнес", String.format("{\"Список компаний\": {\"Сортировка\":\"%s\"}}",
                            mSortSpinner.getSelectedItem().toString()));
                }

                mSortSpinnerFirstCall = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mFlipper = (ViewFlipper) root.findViewById(R.id.flipper);

        mRepeatButton = (Button) root.findViewById(R.id.retry_button);

        // The heading block appears when either name exists; a null name is set as text on its
        // TextView and leaves it empty.
        if (mSectionName != null || mSubSectionName != null) {
            mGroupNameLayout.setVisibility(View.VISIBLE);
            ((TextView) mGroupNameLayout.findViewById(R.id.sectionName)).setText(mSectionName);
            ((TextView) mGroupNameLayout.findViewById(R.id.subSectionName)).setText(mSubSectionName);
        }

        mEatBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Launches the other app if installed, otherwise opens its store page through the
                // market scheme. startActivity throws when no activity handles that URI, and the
                // toast reports it instead.
                if (ContentHelper.isPackageInstalled("com.mivario.app.eda", mContext)) {
                    Intent launchIntent = mContext.getPackageManager()
                            .getLaunchIntentForPackage("com.mivario.app.eda");
                    startActivity(launchIntent);
                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=com.mivario.app.eda");
                        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(viewIntent);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "На устройстве отсутствует \"Google Play\".",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        mCompaniesList = (RecyclerView) root.findViewById(R.id.firmsList);
        mLayoutManager = new LinearLayoutManager(getContext());
        mCompaniesList.setLayoutManager(mLayoutManager);
        mCompaniesList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        mCompaniesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page when no request is running, the last row is visible, no
                // error footer exists and fewer items than getTotalCount() are loaded. With a
                // total of 75 and 60 loaded, reaching the bottom requests offset 60; at 75 loaded
                // the count check stops paging.
                int totalItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // The isWorking guard stops repeated scroll events from firing duplicate page
                // requests.
                if (!mCompaniesListModel.isWorking()) {
                    if (lastVisibleItem == totalItemCount - 1
                            && !mCompaniesListAdapter.hasFooterError()
                            && mCompaniesListAdapter.getItemTypeCount() < mCompaniesListModel.getTotalCount()) {

                        mCompaniesListModel.getCompaniesList(
                                getRequestKey(), mCompaniesListAdapter.getItemTypeCount(),
                                LOAD_ROWS_COUNT, mIsSearch, mSortSpinner.getSelectedItemPosition() == 1);
                    }
                }
            }
        });

        mAddAds = (FloatingActionButton) root.findViewById(R.id.addAds);
        // Opens the add-company page in an external browser and logs the tap.
        mAddAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://business-catalog.example/add"));
                startActivity(browserIntent);

                Analytics.trackEventToYandex("Бизнес", "{\"Список компаний\": {\"Нажата кнопка\":\"Добавить компанию\"}}");
            }
        });

        mRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the full-screen error layout repeats the request at the current
                // offset, which is the empty adapter's count when nothing has loaded.
                mCompaniesListModel.getCompaniesList(
                        getRequestKey(), mCompaniesListAdapter.getItemTypeCount(),
                        LOAD_ROWS_COUNT, mIsSearch, mSortSpinner.getSelectedItemPosition() == 1);
            }
        });

        // Only Eat makes the banner visible; other values leave its visibility as inflated.
        switch (mBanner) {
            case Eat:
                mEatBanner.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The options menu, and with it the search view, is omitted for the favorites list.
        setHasOptionsMenu(!isFavoritesList());
        return root;
    }

    @Override
    public void onStarted(BaseController controller) {
        // A loading footer is added only when rows are already shown; an empty list relies on the
        // flipper layouts instead.
        if (mCompaniesListAdapter.getItemCount() > 0) {
            mCompaniesListAdapter.addFooterLoad();
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {

        // Skips the update when the fragment is not attached, since the controller can report
        // after the fragment has left its activity.
        if (isAdded()) {
            if (mCompaniesListModel.getResult().size() > 0) {

                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                }

                // An empty adapter takes the controller's whole accumulated result: a first page
                // or a replay after recreation. Otherwise only the last response's companies are
                // appended, so rows already shown are not duplicated; with 30 shown and a page of
                // 30, the adapter reaches 60, and the loading footer is removed.
                if (mCompaniesListAdapter.getItemCount() == 0) {
                    mCompaniesListAdapter.addItems(mCompaniesListModel.getResult());
                } else {
                    mCompaniesListAdapter.addItems(mCompaniesListModel.getLastResponse().getContent().getCompaniesList());
                    if (mCompaniesListAdapter.hasFooterLoad()) {
                        mCompaniesListAdapter.removeFooterLoad();
                    }
                }

                mCompaniesListAdapter.notifyDataSetChanged();
            } else {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // An empty response shows EMPTY_LAYOUT only when no items are loaded; with rows
                // present, the visible list stays as it is.
                if (mCompaniesListAdapter.getItemTypeCount() == 0) {
                    mFlipper.setDisplayedChild(EMPTY_LAYOUT);
                }
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {

        if (isAdded()) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // A failure with no rows shows the full error layout with its retry button. With rows
            // present, an error footer is added, which also blocks scroll paging through
            // hasFooterError until onTryAgainClick.
            if (mCompaniesListAdapter.getItemCount() == 0) {
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            } else {
                mCompaniesListAdapter.addFooterError();
            }
        }
    }

    /**
     * Clears the controller result before requesting, so onSucceeded treats the next response as a
     * first page for the emptied adapter.
     */
    @Override
    public void onRefresh() {
        mCompaniesListModel.clearResult();
        mCompaniesListAdapter.clear();
        mCompaniesListAdapter.notifyDataSetChanged();
        mCompaniesListModel.getCompaniesList(
                getRequestKey(), mCompaniesListAdapter.getItemTypeCount(),
                LOAD_ROWS_COUNT, mIsSearch, mSortSpinner.getSelectedItemPosition() == 1);
    }

    /**
     * Search mode sends the query text; otherwise the section id as decimal text, e.g. 12 gives
     * "12" and the favorites sentinel gives "-1".
     */
    private String getRequestKey() {
        return mIsSearch ? mSearchString : String.valueOf(mSectionId);
    }

    /**
     * Адаптер списка компаний
     */

    class CompaniesListAdapter extends RecyclerAdapterWithAdvert {

        public CompaniesListAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

            // Only ITEM view types get a holder from this method; any other viewType returns null
            // here.
            if (viewType != ITEM) {
                return null;
            }

            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_business_company, parent, false);
            return new CompanyItemViewHolder(root);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {

            if (type == ITEM) {
                ((CompanyItemViewHolder) holder).bind(position);
            }
        }


        /**
         * Холдер для компании
         */

        class CompanyItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView companyName;
            TextView companyAddress;
            TextView companyDistance;
            TextView companyDutyTime;

            public CompanyItemViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                companyName = (TextView) itemView.findViewById(R.id.firm_name);
                companyAddress = (TextView) itemView.findViewById(R.id.firm_address);
                companyDistance = (TextView) itemView.findViewById(R.id.firm_distance);
                companyDutyTime = (TextView) itemView.findViewById(R.id.firm_dutyTime);

            }

            public void bind(int position) {
                // The position indexes the base adapter's mItems directly and is cast to
                // CompanyItem, which holds because bind is called only for ITEM rows.
                CompanyItem company = (CompanyItem) mItems.get(position);
                CompanyEntity companyInfo = null;

                // Paid companies get the accent color; others copy the address's current color,
                // which resets a recycled holder that had shown a paid company.
                if (company.isPaid()) {
                    companyName.setTextColor(getResources().getColor(R.color.darker_orange));
                } else {
                    companyName.setTextColor(companyAddress.getCurrentTextColor());
                }

                if (company.isClosed()) {
                    companyName.setPaintFlags(companyName.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Clears the strike-through flag, which removes a strike-through left on a
                    // recycled holder.
                    companyName.setPaintFlags(companyName.getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                companyName.setText(company.getName().toUpperCase());

                // Only the first entity of the first city is shown. With no city list, all three
                // detail lines are hidden, so a recycled holder keeps no stale text.
                if (company.getDetails().getCompanyCities() != null) {
                    companyInfo = company.getDetails()
                            .getCompanyCities().get(0).getCompanyEntities().get(0);

                    ArrayList<Contact> contacts = companyInfo.getContacts(Contact.ContactType.Address);
                    if (contacts.size() > 0) {
                        companyAddress.setVisibility(View.VISIBLE);
                        companyAddress.setText(contacts.get(0).getContact());
                        // Distance is shown only when the first address carries a non-empty
                        // distance.
                        if (!TextUtils.isEmpty(contacts.get(0).getDistance())) {
                            companyDistance.setVisibility(View.VISIBLE);
                            companyDistance.setText(contacts.get(0).getDistance());
                        } else {
                            companyDistance.setVisibility(View.GONE);
                        }
                    } else {
                        companyAddress.setVisibility(View.GONE);
                        companyDistance.setVisibility(View.GONE);
                    }
                    // Uses the first duty entry: non-empty text is green when open and red
                    // otherwise; empty text or no entries hide the line.
                    if (companyInfo.getDuties().size() > 0) {
                        CompanyDuties companyDuties = companyInfo.getDuties().get(0);
                        if (!TextUtils.isEmpty(companyDuties.getDutyTime())) {
                            companyDutyTime.setVisibility(View.VISIBLE);
                            companyDutyTime.setText(companyDuties.getDutyTime());
                            if (companyDuties.isOpen()) {
                                companyDutyTime.setTextColor(ContextCompat.getColor(mContext, R.color.green));
                            } else {
                                companyDutyTime.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                            }
                        } else {
                            companyDutyTime.setVisibility(View.GONE);
                        }
                    } else {
                        companyDutyTime.setVisibility(View.GONE);
                    }
                } else {
                    companyAddress.setVisibility(View.GONE);
                    companyDistance.setVisibility(View.GONE);
                    companyDutyTime.setVisibility(View.GONE);
                }
            }

            /**
             * При нажатии на компанию, переходим на детальную страницу
             */

            @Override
            public void onClick(View v) {
                // Reads the position at click time and passes the whole item as JSON, using the
                // controller's shared Gson, under COMPANY.
                int position = getAdapterPosition();
                Intent intent = new Intent(mContext, CompanyDetailsActivity.class);
                intent.putExtra(COMPANY, BaseController.getGson().toJson(mItems.get(position)));
                startActivity(intent);
                Analytics.trackEventToYandex("Бизнес", "{\"Список компаний\": \"Переход к компании\"}");
            }
        }

        /**
         * Retry from the error footer sends the same request as the retry button, continuing at
         * the current offset.
         */
        @Override
        public void onTryAgainClick() {
            mCompaniesListModel.getCompaniesList(
                    getRequestKey(), mCompaniesListAdapter.getItemTypeCount(),
                    LOAD_ROWS_COUNT, mIsSearch, mSortSpinner.getSelectedItemPosition() == 1);
        }

        @Override
        public void onSubscribeClick() {

        }
    }
}
