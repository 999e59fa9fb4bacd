/*
 * Loads the list of categories through PowerCategoriesController and shows them as tabs over a
 * ViewPager, with one PowerFragment per category keyed by the category id. A ViewFlipper switches
 * between the waiting, content and error screens as the controller reports start, success or
 * failure. Once the activity exists, the fragment installs its own toolbar in the hosting
 * BaseActivity, sets the title and shows or hides the drawer indicator according to the argument
 * from newInstance. The observer is registered before the first getContent call and removed in
 * onDestroy, and the retry button repeats the same request.
 */
package sakh.com.power;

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

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.power.controllers.PowerCategoriesController;
import sakh.com.power.models.PowerCategory;

public class PowerPagesFragment extends BaseFragment implements DataLoadListener {
    /**
     * There is no empty-list screen here; an empty result is shown on the error screen instead.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ArrayList<PowerCategory> mPowerCategories;
    private PowerCategoriesController mPowerCategoriesController;
    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private ViewPager mPager;
    private TabLayout mTabLayout;

    /**
     * The no-argument form shows the drawer indicator.
     */
    public static PowerPagesFragment newInstance() {
        return newInstance(true);
    }

    public static PowerPagesFragment newInstance(boolean showDrawerIndicator) {
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", showDrawerIndicator);
        PowerPagesFragment fragment = new PowerPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Отключения ЖКУ", "{\"Главная\": \"Просмотр\"}");
        mPowerCategoriesController = new PowerCategoriesController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mErrorRequestText = (TextView) view.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) view.findViewById(R.id.retry_button);
        // The retry request goes through onStarted again, which flips back to the waiting screen.
        mRetryRequestButton.setOnClickListener(v -> mPowerCategoriesController.getContent());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The casts below require the host to be a BaseActivity; the toolbar from this layout
        // becomes the action bar, and the drawer indicator falls back to true if the argument is
        // missing.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.power_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean(
                "show_drawer_indicator", true));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's text is inserted through %s into the JSON string sent as the event
                // payload.
                Analytics.trackEventToYandex("Отключения ЖКУ", String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Registering first lets the onStarted and result callbacks of this request reach the
        // fragment.
        mPowerCategoriesController.registerObserver(this);
        mPowerCategoriesController.getContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPowerCategoriesController.unregisterObserver(this);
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
            // The controller's result is cast to a list of categories without a check.
            mPowerCategories = (ArrayList<PowerCategory>) controller.getResult();
            // A null or empty result shows the error screen, where the request can be repeated.
            if (mPowerCategories != null && !mPowerCategories.isEmpty()) {
                PowerPagesAdapter adapter = new PowerPagesAdapter(getChildFragmentManager());
                // A limit equal to the page count keeps every category page alive; with 4
                // categories the limit is 4, so switching tabs does not recreate pages.
                mPager.setOffscreenPageLimit(mPowerCategories.size());
                mPager.setAdapter(adapter);
                // Tab setup is posted to run on a later pass of the message loop, after the
                // adapter is set; the isAdded check skips it if the fragment was detached in
                // between.
                mTabLayout.post(() -> {
                    if (isAdded()) {
                        mTabLayout.setupWithViewPager(mPager);
                        ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                    }
                });
                // With 3 or more categories the pager opens on the second tab (index 1); with 1 or
                // 2 it stays on the first.
                if (mPowerCategories.size() > 2) {
                    mPager.setCurrentItem(1);
                }
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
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
     * Built only after mPowerCategories has been checked to be non-empty, and reads that field for
     * its titles, count and pages; it uses the child fragment manager, so the PowerFragment pages
     * belong to this fragment.
     */
    private class PowerPagesAdapter extends FragmentStatePagerAdapter {
        public PowerPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These names become the tab labels when setupWithViewPager runs.
            return mPowerCategories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page loads its own content, using the category id as its key.
            return PowerFragment.newInstance(mPowerCategories.get(position).getId());
        }

        @Override
        public int getCount() {
            return mPowerCategories.size();
        }
    }
}
