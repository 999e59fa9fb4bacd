/*
 * Shows the companies the user has already viewed, which are read from a local cache through a
 * CursorLoader and a RecyclerView adapter, and switches a ViewFlipper between an empty screen and
 * the list. It also offers a search field whose autocomplete suggestions come from a set of past
 * queries. That set is read from SharedPreferences in onCreateView and written back in onStop. The
 * search button, the search key and each shortcut button open CompaniesListActivity with extras. A
 * shared count controller reports the total number of companies to an observer, which is
 * registered in onActivityCreated and unregistered in onDestroy. onCreateView must run before
 * onActivityCreated, because it assigns the views that onActivityCreated uses.
 */
package sakh.com.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.HashSet;
import java.util.Set;

import sakh.com.analytics.Analytics;
import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.recyclers.RecyclerViewCursorAdapter;

public class BusinessHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Identifies the cache cursor loader in the activity's loader manager; onLoaderReset checks
     * this id before it drops the cursor.
     */
    private static final int COMPANIES_CACHE_CURSOR_LOADER_ID = 32163;

    /**
     * Child indexes of mFlipper, so they must match the order of the flipper's children in the
     * layout.
     */
    private static final int HISTORY_EMPTY = 0;
    private static final int CONTENT_LAYOUT = 1;

    /**
     * Preference file name and key for the set of past search strings; both are public so other
     * code can read the same preference.
     */
    public static final String SEARCH_HISTORY = "search_history";
    public static final String SEARCH_HISTORY_PREFERENCE_NAME = "search_history_preference";

    private Context mContext;

    private BusinessHistoryAdapterEx mBusinessHistoryAdapter;

    private BusinessCompaniesCountController mBusinessCompaniesCountModel;

    private ViewFlipper mFlipper = null;
    private RecyclerView mFirmsList = null;
    private TextView mFirmsCount;
    private LinearLayout mFirmsCountLayout;

    private AutoCompleteTextView mSearchText;
    private SharedPreferences mSharedPreferences;
    /**
     * Past search strings. As a Set it holds no duplicates; entries are added on each new search
     * and persisted in onStop.
     */
    private Set<String> mSearchHistory;


    public static BusinessHistoryFragment newInstance() {
        return new BusinessHistoryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Бизнес", "{\"История\": \"Просмотр\"}");

        mContext = getActivity();
        // The flag passed to getInstance is true only on a fresh start, when there is no saved
        // state.
        mBusinessCompaniesCountModel = BusinessCompaniesCountController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor, so getCount returns 0 until onLoadFinished swaps one
        // in.
        mBusinessHistoryAdapter = new BusinessHistoryAdapterEx(getContext(), null);

        mFirmsList.setAdapter(mBusinessHistoryAdapter);

        mBusinessCompaniesCountModel.registerObserver(mFirmsCountObserver);
        // With no result yet, a request is started and the observer is notified later; otherwise
        // the cached result is shown at once without a new request.
        if (mBusinessCompaniesCountModel.getResult() == null) {
            mBusinessCompaniesCountModel.getCompaniesCount();
        } else {
            mFirmsCountObserver.onSucceeded(mBusinessCompaniesCountModel);
        }

        // On a fresh start initLoader reuses any existing loader; after a recreation restartLoader
        // discards it and runs a new query.
        if (savedInstanceState == null)
            getActivity().getSupportLoaderManager().initLoader(COMPANIES_CACHE_CURSOR_LOADER_ID, null, this);
        else
            getActivity().getSupportLoaderManager().restartLoader(COMPANIES_CACHE_CURSOR_LOADER_ID, null, this);
    }



    /**
     * Builds a new ArrayAdapter from an array copy of the set, so it must be called again after
     * each addition for the dropdown to show it; suggestions follow the set's iteration order, not
     * the order they were added.
     */
    private void setAutoCompleteSource(AutoCompleteTextView view) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mSearchHistory.toArray(new String[mSearchHistory.size()]));
        view.setAdapter(adapter);
    }

    private final DataLoadListener mFirmsCountObserver = new DataLoadListener() {
        @Override
        public void onSucceeded(BaseController controller) {
            // A result can arrive after the fragment is detached, so views are touched only while
            // it is added. For example, a count of 1200 in 85 categories gives "1200 организаций в
            // 85 рубриках".
            if (isAdded()) {
                CompanyCounts data = (CompanyCounts) controller.getResult();
                mFirmsCountLayout.setVisibility(View.VISIBLE);
                mFirmsCount.setText(String.format("%s организаций в %s рубриках", data.getCount(), data.getCategoriesCount()));
            }
        }

        @Override
        public void onStarted(BaseController controller) {

        }

        @Override
        public void onFailed(BaseController controller) {
            // A failed count request hides the whole count line.
            mFirmsCountLayout.setVisibility(View.GONE);
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_history_list, container, false);

        mFlipper = view.findViewById(R.id.flipper);

        mFirmsList = view.findViewById(R.id.firmsList);
        mFirmsList.setLayoutManager(new LinearLayoutManager(getContext()));
        mFirmsList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));


        mFirmsCountLayout = view.findViewById(R.id.countLayout);
        // Hidden until the count observer reports success.
        mFirmsCountLayout.setVisibility(View.GONE);
        mFirmsCount = view.findViewById(R.id.firmsCount);

        mSharedPreferences = mContext.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // When no set is stored yet, the new empty set passed as the default is used.
        mSearchHistory = mSharedPreferences.getStringSet(SEARCH_HISTORY, new HashSet<String>());

        mSearchText = view.findViewById(R.id.searchText);
        mSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the suggestion list on a tap, so past searches can be picked without
                // typing.
                mSearchText.showDropDown();
            }
        });

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for empty text or
                // other actions leaves them to default handling; the steps match the searchButton
                // case in onClick.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSearchText.getText().toString().isEmpty()) return false;

                    String searchString = mSearchText.getText().toString();
                    Intent intent = new Intent(getActivity(), CompaniesListActivity.class);
                    intent.putExtra("bussines_search_string", searchString);
                    startActivity(intent);

                    // Only a new query is added, and the adapter is rebuilt so the next dropdown
                    // includes it.
                    if (!mSearchHistory.contains(searchString)) {
                        mSearchHistory.add(searchString);
                        setAutoCompleteSource(mSearchText);
                    }

                    mSearchText.setText("");

                    Analytics.trackEventToYandex("Бизнес", "{\"История\": {\"Нажата кнопка\":\"Поиск\"}}");

                    return true;
                } else
                    return false;
            }
        });

        setAutoCompleteSource(mSearchText);

        // Tapping the count moves the parent pager to page 2, which works only when the parent
        // fragment is a BusinessPagesFragment.
        mFirmsCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BusinessPagesFragment) getParentFragment()).getPager().setCurrentItem(2, true);
            }
        });

        // The search button and all shortcut buttons share the onClick switch below.
        view.findViewById(R.id.searchButton).setOnClickListener(this);

        view.findViewById(R.id.bizFavorites_taxiButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_banksButon).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_carpartsButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_carwashButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_cofeeButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_cafebarsButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_foodButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_karaokeButton).setOnClickListener(this);
        view.findViewById(R.id.bizFavorites_saunaButton).setOnClickListener(this);

        // Needed so onCreateOptionsMenu runs and the clear-history item appears.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Clears the file and then stores the whole set, so any other keys in this preference file are
     * removed. commit writes synchronously before returning.
     */
    private void saveSearchHistory() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SEARCH_HISTORY_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.putStringSet(SEARCH_HISTORY, mSearchHistory);
        editor.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.business_history, menu);
        // The clear item is shown only when the cached list has rows; onLoadFinished invalidates
        // the menu so this is re-evaluated after each load.
        menu.findItem(R.id.clearHistory).setVisible(mBusinessHistoryAdapter.getCount() > 0);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clearHistory) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Внимание");
            builder.setMessage("Очистить историю просмотров компаний?");
            // Deletion happens only when the user confirms; "Нет" just closes the dialog.
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "1" as selection removes every cached company
                    getActivity().getContentResolver().delete(DatabaseContract.BusinessCompanyCache.CONTENT_URI, "1", null);
                }
            });
            builder.setNegativeButton("Нет", null);
            builder.show();

            Analytics.trackEventToYandex("Бизнес", "{\"История\": {\"Нажата кнопка\":\"Очистить историю\"}}");
        }
        // super is called for every item, including the handled one, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    class BusinessHistoryAdapterEx extends RecyclerViewCursorAdapter<BusinessHistoryAdapterEx.HistoryItemHolder> {

        class HistoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView firmNameView;
            TextView firmAddressView;
            TextView firmDistance;

            public HistoryItemHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                // Duty time is not shown for history rows.
                view.findViewById(R.id.firm_dutyTime).setVisibility(View.GONE);

                firmNameView = view.findViewById(R.id.firm_name);
                firmAddressView = view.findViewById(R.id.firm_address);
                firmDistance = view.findViewById(R.id.firm_distance);
            }

            /**
             * Reads the row the cursor currently points at, looking up columns by name.
             */
            public void bind(Cursor cursor) {
                String companyName = cursor.getString(cursor
                        .getColumnIndex("company_name"));
                String companyAddress = cursor.getString(cursor
                        .getColumnIndex("company_address"));

                // Both flags are stored as integers; only 1 counts as true.
                boolean isClosed = cursor.getInt(cursor
                        .getColumnIndex("company_is_closed")) == 1;
                boolean isPaid = cursor.getInt(cursor
                        .getColumnIndex("company_is_paid")) == 1;

                // The colour is set in both branches because holders are recycled and would
                // otherwise keep the previous row's colour.
                if (isPaid) {
                    firmNameView.setTextColor(getResources().getColor(R.color.darker_orange));
                } else {
                    firmNameView.setTextColor(getResources().getColor(R.color.default_text_color));
                }

                if (isClosed) {
                    firmNameView.setPaintFlags(firmNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Holders are recycled, so flags must be reset for open companies. Otherwise a
                    // row that last showed a closed company would keep its strike-through. Only
                    // the strike-through flag is cleared; other paint flags are kept.
                    firmNameView.setPaintFlags(firmNameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                // Names are upper-cased using the default locale.
                firmNameView.setText(companyName.toUpperCase());

                // A null or empty address hides the address line instead of leaving a blank row.
                if (!TextUtils.isEmpty(companyAddress)) {
                    firmAddressView.setText(companyAddress);
                    firmAddressView.setVisibility(View.VISIBLE);
                } else {
                    firmAddressView.setVisibility(View.GONE);
                }

                // Distance is hidden for every history row.
                firmDistance.setVisibility(View.GONE);

            }

            @Override
            public void onClick(View v) {
                // Moves the adapter's shared cursor to the clicked row before reading details, so
                // the extras match the row that was tapped.
                getCursor().moveToPosition(getAdapterPosition());

                Intent intent = new Intent(BusinessHistoryFragment.this.mContext, CompanyDetailsActivity.class);
                // The stored details string is passed as it is, and the flag tells the details
                // screen that it came from the cache.
                intent.putExtra("company", getCursor().getString(getCursor().getColumnIndex("company_details")));
                intent.putExtra("company_from_cache", true);
                startActivity(intent);
                Analytics.trackEventToYandex("Бизнес", "{\"История\": \"Переход к компании\"}");
            }
        }

        public BusinessHistoryAdapterEx(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public HistoryItemHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new HistoryItemHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_business_company, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryItemHolder holder, Cursor cursor) {
            holder.bind(cursor);
        }

        /**
         * Returns 0 before the first load and after onLoaderReset, when there is no cursor.
         */
        public int getCount() {
            if (getCursor() != null)
                return getCursor().getCount();
            else
                return 0;
        }

    }

    public void onResume() {
        super.onResume();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so the controller holds no listener
        // after the fragment is destroyed.
        mBusinessCompaniesCountModel.unregisterObserver(mFirmsCountObserver);
    }

    public void onStop() {
        super.onStop();
        // Saving on stop keeps searches added while the fragment was visible.
        saveSearchHistory();
    }

    @Override
    public void onClick(View view) {
        // One intent is built and each case adds its extras; every registered button is covered by
        // a case.
        Intent intent = new Intent(getActivity(), CompaniesListActivity.class);
        switch (view.getId()) {
            case R.id.searchButton:
                // Empty text returns before startActivity, so nothing is opened.
                if (mSearchText.getText().toString().isEmpty()) return;
                intent.putExtra("bussines_search_string", mSearchText.getText().toString());

                if (!mSearchHistory.contains(mSearchText.getText().toString())) {
                    mSearchHistory.add(mSearchText.getText().toString());
                    setAutoCompleteSource(mSearchText);
                }

                mSearchText.setText("");

                break;
            // Each shortcut passes a section id together with its section and subsection names;
            // the id and names must stay in step.
            case R.id.bizFavorites_taxiButton:
                intent.putExtra("bussines_section_id", 269);
                intent.putExtra("bussines_section_name", "Автотранспорт");
                intent.putExtra("bussines_section_subname", "Такси");
                break;
            case R.id.bizFavorites_banksButon:
                intent.putExtra("bussines_section_id", 139);
                intent.putExtra("bussines_section_name", "Финансы");
                intent.putExtra("bussines_section_subname", "Банки");

                break;
            case R.id.bizFavorites_carpartsButton:
                intent.putExtra("bussines_section_id", 138);
                intent.putExtra("bussines_section_name", "Автотранспорт");
                intent.putExtra("bussines_section_subname", "Автозапчасти");
                break;
            case R.id.bizFavorites_carwashButton:
                intent.putExtra("bussines_section_id", 362);
                intent.putExtra("bussines_section_name", "Автотранспорт");
                intent.putExtra("bussines_section_subname", "Автомойки");
                break;
            case R.id.bizFavorites_cofeeButton:
                intent.putExtra("bussines_section_id", 360);
                intent.putExtra("bussines_section_name", "Отдых, развлечения");
                intent.putExtra("bussines_section_subname", "Кафе");
                break;
            case R.id.bizFavorites_cafebarsButton:
                intent.putExtra("bussines_section_id", 361);
                intent.putExtra("bussines_section_name", "Отдых, развлечения");
                intent.putExtra("bussines_section_subname", "Бары");
                break;
            case R.id.bizFavorites_foodButton:
                intent.putExtra("bussines_section_id", 357);
                intent.putExtra("bussines_section_name", "Продукты питания");
                intent.putExtra("bussines_section_subname", "Доставка еды");
                // Of the shortcuts, only the food button also passes a banner name.
                intent.putExtra("bussines_banner", BusinessBanner.Eat.toString());
                break;
            case R.id.bizFavorites_karaokeButton:
                intent.putExtra("bussines_section_id", 349);
                intent.putExtra("bussines_section_name", "Отдых, развлечения");
                intent.putExtra("bussines_section_subname", "Караоке");
                break;
            case R.id.bizFavorites_saunaButton:
                intent.putExtra("bussines_section_id", 345);
                intent.putExtra("bussines_section_name", "Красота, здоровье");
                intent.putExtra("bussines_section_subname", "Бани, сауны");

                break;
        }

        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, every cached row is loaded. Rows are sorted by view count, highest
        // first, and ties are broken by the newest cache date.
        return new CursorLoader(getActivity(), DatabaseContract.BusinessCompanyCache.CONTENT_URI,
                DatabaseContract.BusinessCompanyCache.DEFAULT_PROJECTION,
                null,
                null,
                "company_views_count DESC, company_cache_date DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Loads can finish while the fragment is detached, so the adapter and views are updated
        // only while it is added.
        if (isAdded()) {
            mBusinessHistoryAdapter.swapCursor(cursor);
            if (mBusinessHistoryAdapter.getCount() > 0) {
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mFlipper.setDisplayedChild(HISTORY_EMPTY);
            }

            // Rebuilds the options menu so the clear item tracks whether the list is empty.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so it holds no reference to a cursor the loader is releasing.
        if (loader.getId() == COMPANIES_CACHE_CURSOR_LOADER_ID)
            mBusinessHistoryAdapter.swapCursor(null);
    }
}
