/*
 * Shows one tab per currency that CurrencyListController returns, and each tab hosts a
 * CurrencyHistoryPageFragment built from that currency's key. In onActivityCreated the fragment
 * registers itself as the controller's DataLoadListener. It then either reuses a result the
 * controller kept across recreation or starts a new request. The onStarted, onSucceeded and
 * onFailed callbacks switch a ViewFlipper between the waiting, content and error views. On success
 * the list is stored in mCurrencies, and the inner pager adapter reads it for page count, titles
 * and page fragments. onDestroy unregisters and discards the shared controller instance.
 */
package sakh.com.currency.charts;

import android.os.Bundle;
import android.view.LayoutInflater;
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

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;

public class CurrencyHistoryPagesFragment extends BaseFragment implements DataLoadListener{

    /**
     * Child indexes passed to setDisplayedChild; they must match the order of the ViewFlipper's
     * children in fragment_currency_history_tabs.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;
    private ViewFlipper mViewFlipper = null;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private CurrencyListController mCurrencyListModel;
    /**
     * Set in onSucceeded before the adapter is created. The adapter keeps no copy and reads this
     * list for count, titles and items, so its contents decide what the pager shows.
     */
    private ArrayList<Currency> mCurrencies;
    private CurrenciesFragmentAdapter mAdapter;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    public CurrencyHistoryPagesFragment() {
        // Required empty public constructor
    }

    public static CurrencyHistoryPagesFragment newInstance() {
        return new CurrencyHistoryPagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh creation there is no saved state, so true is passed and a new controller is
        // built. After recreation false is passed, and the static instance is reused if one still
        // exists; this is how an already loaded result survives recreation.
        mCurrencyListModel = CurrencyListController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Registers before any request is issued, so the callbacks for that request reach this
        // fragment.
        mCurrencyListModel.registerObserver(this);
        // If the fragment is restored and the controller already holds a result, that result is
        // rendered directly. Otherwise, on a first start or with a new controller that has no
        // result, the list is loaded with the same filter string the retry button uses.
        if (savedInstanceState != null && mCurrencyListModel.getResult() != null){
            onSucceeded(mCurrencyListModel);
        }else{
            mCurrencyListModel.getCurrencyList("with_valid_cbrf");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first; destroy then clears the static instance, so the next getInstance
        // builds a new controller even when it is called with false.
        mCurrencyListModel.unregisterObserver(this);
        mCurrencyListModel.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_currency_history_tabs, container, false);
        // Views are looked up here. onActivityCreated runs after onCreateView, which is why
        // mToolbar is already set when it is handed to setToolbar.
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mViewFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
        mTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        mPager = (ViewPager) v.findViewById(R.id.pager);

        mErrorRequestText = (TextView) v.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) v.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry request passes the same filter as the first load.
                mCurrencyListModel.getCurrencyList("with_valid_cbrf");
            }
        });

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onStarted(BaseController observable) {
        // isAdded guards against callbacks that arrive after the fragment has left its activity,
        // when its views and context may no longer be usable.
        if (isAdded())
            mViewFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController observable) {
        if (isAdded()){
            // Unchecked cast; the controller's result is expected to be an ArrayList of Currency.
            mCurrencies = (ArrayList<Currency>) observable.getResult();
            // A null or empty list is treated as an error with a fixed message, and the retry
            // button can then issue the same request again.
            if (mCurrencies == null || mCurrencies.size() <= 0){
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mViewFlipper.setDisplayedChild(ERROR_LAYOUT);
            }else{
                mViewFlipper.setDisplayedChild(CONTENT_LAYOUT);
                // A new adapter is made for each success. It uses the child fragment manager, so
                // the page fragments are nested inside this fragment.
                mAdapter = new CurrenciesFragmentAdapter(getChildFragmentManager());
                mPager.setAdapter(mAdapter);

                // setupWithViewPager is posted to run later from the TabLayout's message queue.
                // isAdded is checked again inside the Runnable because the fragment can be
                // detached before it runs.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mTabLayout.setupWithViewPager(mPager);
                            ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                        }
                    }
                });
                mViewFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController observable) {
        if (isAdded()){
            // The error view shows the controller's own error message rather than the fixed
            // empty-list text.
            mErrorRequestText.setText(observable.getErrorMessage());
            mViewFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and ask getItem for them again. Each
     * call therefore creates a new page instance from the currency at that position, and the
     * position must stay below mCurrencies.size().
     */
    private class CurrenciesFragmentAdapter extends FragmentStatePagerAdapter {

        public CurrenciesFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CurrencyHistoryPageFragment.newInstance(mCurrencies.get(position).getKey());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mCurrencies.get(position).getName();
        }

        @Override
        public int getCount() {
            return mCurrencies.size();
        }
    }
}
