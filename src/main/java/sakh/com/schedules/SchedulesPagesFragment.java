/*
 * Shows schedule categories as tabs over a ViewPager, with one SchedulesFragment page per
 * category. onActivityCreated sets up the toolbar, title and drawer indicator, attaches a
 * tab-selection logger, then asks a ScheduleCategoriesController for the category list. The
 * controller's callbacks flip between wait, content and error pages. On success the list is kept
 * in mScheduleCategories, where the inner pager adapter reads page count, titles and category ids.
 * The tabs are bound to the pager in a posted runnable.
 */
package sakh.com.schedules;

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
import sakh.com.schedules.controllers.ScheduleCategoriesController;
import sakh.com.schedules.models.ScheduleCategory;

public class SchedulesPagesFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child positions inside the ViewFlipper of fragment_tabs; there is no empty page here, so an
     * empty result uses ERROR_LAYOUT.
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
    private ArrayList<ScheduleCategory> mScheduleCategories;
    private ScheduleCategoriesController mScheduleCategoriesController;

    public static SchedulesPagesFragment newInstance() {
        // The one-argument form with the drawer indicator shown.
        return SchedulesPagesFragment.newInstance(true);
    }

    public static SchedulesPagesFragment newInstance(boolean showDrawerIndicator) {
        final Bundle args = new Bundle();
        // Read back in onActivityCreated, where a missing value also means true.
        args.putBoolean("show_drawer_indicator", showDrawerIndicator);
        final SchedulesPagesFragment fragment = new SchedulesPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends a view event as a JSON object string with one key/value pair.
        Analytics.trackEventToYandex("Расписания", "" +
                "{\"" + "Главная" + "\": \"" + "Просмотр" + "\"}");

        // Created in onCreate so that the retry button and onActivityCreated find it already in
        // place.
        mScheduleCategoriesController = new ScheduleCategoriesController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_tabs, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        mFlipper = v.findViewById(R.id.flipper);
        mPager = v.findViewById(R.id.pager);
        mTabLayout = v.findViewById(R.id.tabs);
        mErrorRequestText = v.findViewById(R.id.error_text);
        mRetryRequestButton = v.findViewById(R.id.retry_button);
        // Retry requests the category list again. The callbacks then show the wait page and
        // rebuild the pager.
        mRetryRequestButton.setOnClickListener(button -> mScheduleCategoriesController.getContent());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.schedules_section);
        ((BaseActivity) getActivity()).getDrawerToggle()
                .setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));


        // Logs each tab selection with the tab's text placed inside a nested JSON object string;
        // unselect and reselect do nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Analytics.trackEventToYandex("Расписания", "" +
                        "{\"" + "Главная" + "\": {\"" + "Выбор таба" + "\":\"" + tab.getText() + "\"}}");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Registered before the request is issued, so this request's callbacks reach the fragment.
        mScheduleCategoriesController.registerObserver(this);
        mScheduleCategoriesController.getContent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated. Callbacks check isAdded because they can
        // come while the fragment is detached.
        mScheduleCategoriesController.unregisterObserver(this);
    }

    @Override
    public void onStarted(BaseController controller) {
        // There is no pull-to-refresh here, so every start shows the wait page.
        if (isAdded())
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // Unchecked cast: the controller's result is taken to be a list of categories.
            mScheduleCategories = (ArrayList<ScheduleCategory>) controller.getResult();
            // A null or empty result shows the error layout, so the user can retry the request.
            if (mScheduleCategories != null && !mScheduleCategories.isEmpty()) {
                final SchedulesPagesAdapter adapter = new SchedulesPagesAdapter(getChildFragmentManager());
                // A limit equal to the category count keeps every page alive once it is created.
                // With 4 categories, each page is at most 3 positions from the current one, within
                // the limit of 4, so switching tabs does not rebuild any page.
                mPager.setOffscreenPageLimit(mScheduleCategories.size());
                mPager.setAdapter(adapter);
                // Runs on a later pass of the UI message loop. The isAdded check skips the setup
                // if the fragment was detached in the meantime.
                mTabLayout.post(() -> {
                    if (isAdded()) {
                        mTabLayout.setupWithViewPager(mPager);
                        ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                    }
                });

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
            // Shows the controller's error text; the retry button on this page repeats the
            // request.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * The pages are children of this fragment, because the adapter gets the child fragment
     * manager. The adapter reads the outer mScheduleCategories field on every call rather than
     * keeping its own copy.
     */
    private class SchedulesPagesAdapter extends FragmentStatePagerAdapter {

        public SchedulesPagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mScheduleCategories.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            // The category id becomes the SCHEDULE_KEY argument that the page's SchedulesFragment
            // loads its schedules with.
            return SchedulesFragment.newInstance(mScheduleCategories.get(position).getId());
        }

        @Override
        public int getCount() {
            return mScheduleCategories.size();
        }

    }

}
