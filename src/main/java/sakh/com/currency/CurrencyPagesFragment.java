/*
 * Drives a three-state flipper (waiting, tabs, error) from the callbacks of a CurrencyController
 * obtained through getInstance. onCreate registers this fragment as the controller's observer.
 * onActivityCreated either shows a result the controller already holds or starts a request.
 * onSucceeded builds one pager page per currency from that result. The pager adapter reads
 * mCurrencies directly, so the list is always set before a new adapter is attached. Each callback
 * checks isAdded first, so a report arriving while the fragment is detached touches no views.
 */
package sakh.com.currency;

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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.currency.charts.CurrencyHistoryPagesFragment;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;

/**
 * The Currency section: one CurrencyPageFragment tab per currency with its banks. A currency id
 * given to newInstance (compared ignoring case) opens on its tab.
 */
public class CurrencyPagesFragment extends BaseFragment implements DataLoadListener {
    /**
     * Argument keys: the first is read in onActivityCreated, the second in selectedCurrencyIndex.
     */
    private static final String SHOW_DRAWER_INDICATOR = "show_drawer_indicator";
    private static final String SELECTED_CURRENCY = "selected_currency";

    /**
     * Child indexes of the flipper in fragment_tabs.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * Created in onCreate and released in onDestroy; the retry button and onActivityCreated both
     * start requests through it.
     */
    private CurrencyController mCurrencyModel;
    /**
     * The last successful result. The adapter and selectedCurrencyIndex index into it, so it is
     * replaced only just before a new adapter is set.
     */
    private ArrayList<Currency> mCurrencies;

    /**
     * Defaults are a visible drawer indicator and no chosen currency, so the first tab opens.
     */
    public static CurrencyPagesFragment newInstance() {
        return newInstance(true);
    }

    public static CurrencyPagesFragment newInstance(boolean showDrawerIndicator) {
        return newInstance(showDrawerIndicator, null);
    }

    /**
     * A null currency is stored as is; equalsIgnoreCase(null) is false, so selectedCurrencyIndex
     * then falls back to tab 0.
     */
    public static CurrencyPagesFragment newInstance(boolean showDrawerIndicator, String currency) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_DRAWER_INDICATOR, showDrawerIndicator);
        args.putString(SELECTED_CURRENCY, currency);
        CurrencyPagesFragment fragment = new CurrencyPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Курсы валют", "{\"Главная\": \"Просмотр\"}");
        // Whether saved state is absent, meaning a first creation rather than a recreation, is
        // passed to getInstance.
        mCurrencyModel = CurrencyController.getInstance(savedInstanceState == null);
        mCurrencyModel.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCurrencyModel.unregisterObserver(this);
        // The observer is removed before destroy is called, so this fragment takes no callbacks
        // from that point on.
        mCurrencyModel.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mFlipper = view.findViewById(R.id.flipper);
        mPager = view.findViewById(R.id.pager);
        mTabLayout = view.findViewById(R.id.tabs);
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retry starts a new request on the same controller; its outcome arrives through the
        // observer callbacks below.
        mRetryRequestButton.setOnClickListener(v -> mCurrencyModel.getCurrency());
        // Without this, onCreateOptionsMenu is not called and the history item never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.currency_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean(SHOW_DRAWER_INDICATOR, true));

        // A result the controller already holds is shown at once with no new request; only when it
        // holds none is a request started.
        if (mCurrencyModel.getResult() != null) {
            onSucceeded(mCurrencyModel);
        } else {
            mCurrencyModel.getCurrency();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.currency_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history) {
            // The history screen replaces this one in content_frame and is put on the back stack,
            // so Back returns to the currency tabs.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CurrencyHistoryPagesFragment.newInstance())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The controller's result is cast unchecked to the list of currencies.
            mCurrencies = (ArrayList<Currency>) controller.getResult();
            // A missing or empty list shows the error child with a fixed message, since a pager
            // with no tabs has nothing to display.
            if (mCurrencies == null || mCurrencies.isEmpty()) {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
                return;
            }
            // When an adapter is already set (a reload), the tab the user is on is kept; for
            // example a reload while on tab 2 stays on tab 2. On the first load, the tab of the
            // requested currency opens instead.
            int current = mPager.getAdapter() != null ? mPager.getCurrentItem() : selectedCurrencyIndex();
            // The limit equals the number of currencies, so every currency page stays alive and
            // swiping back to one doesn't recreate it.
            mPager.setOffscreenPageLimit(mCurrencies.size());
            // A new adapter on each success makes the pager rebuild its pages from the new
            // mCurrencies.
            mPager.setAdapter(new CurrencyPagesAdapter(getChildFragmentManager()));
            mPager.setCurrentItem(current);
            // Tab setup is posted so it runs after the pager has its adapter. isAdded is checked
            // again because the fragment may leave before the posted code runs.
            mTabLayout.post(() -> {
                if (isAdded()) {
                    mTabLayout.setupWithViewPager(mPager);
                    ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                }
            });
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * The index of the currency whose id matches the argument ignoring case. For example "USD"
     * matches id "usd" at index 3 and returns 3. Returns 0 when nothing matches.
     */
    private int selectedCurrencyIndex() {
        String selected = getArguments().getString(SELECTED_CURRENCY);
        for (int i = 0; i < mCurrencies.size(); i++) {
            if (mCurrencies.get(i).getId().equalsIgnoreCase(selected)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Pages and titles come straight from mCurrencies by position, so the count and titles always
     * follow the list the adapter was made for.
     */
    private class CurrencyPagesAdapter extends FragmentStatePagerAdapter {
        CurrencyPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCurrencies.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return CurrencyPageFragment.newInstance(mCurrencies.get(position));
        }

        @Override
        public int getCount() {
            return mCurrencies.size();
        }
    }
}
