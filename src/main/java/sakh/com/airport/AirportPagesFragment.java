/*
 * Presents two airport web pages as tabs in a ViewPager; each page is an AirportFragmentPage built
 * for a fixed URL. onCreateView wires the pager adapter and attaches the tabs in a posted
 * runnable. onActivityCreated then installs the toolbar, title and drawer indicator, and reports
 * each tab selection to analytics.
 */
package sakh.com.airport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;

public class AirportPagesFragment extends BaseFragment {
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    /**
     * The titles also fix the page count: getCount and the offscreen limit use its length, and
     * positions 0 and 1 match the page constants.
     */
    private String[] mTitles = {"Табло", "Расписание"};

    private static final int DASHBOARD_PAGE = 0;
    private static final int SCHEDULE_PAGE = 1;

    public static AirportPagesFragment newInstance() {
        return newInstance(true);
    }

    public static AirportPagesFragment newInstance(boolean withDrawerIndicator) {
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", withDrawerIndicator);
        AirportPagesFragment fragment = new AirportPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_airport, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        mTabLayout = view.findViewById(R.id.tabs);
        mPager = view.findViewById(R.id.pager);

        // A limit equal to the page count keeps both pages and their WebViews alive while
        // switching tabs, so neither is reloaded.
        mPager.setOffscreenPageLimit(mTitles.length);

        mPager.setAdapter(new AirportPagesAdapter(getChildFragmentManager()));
        // Tabs are attached after the view is laid out. The isAdded check skips this if the
        // fragment was removed before the runnable ran.
        mTabLayout.post(() -> {
            if (isAdded()) {
                mTabLayout.setupWithViewPager(mPager);
                ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The following lines require the host activity to be a BaseActivity. The drawer indicator
        // follows the show_drawer_indicator argument, which the no-argument newInstance sets to
        // true.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.airport_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab title is inserted into a JSON string; selecting the second tab sends
                // {"Главная": {"Выбор таба":"Расписание"}}.
                Analytics.trackEventToYandex(
                        "Расписания",
                        String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Uses the child fragment manager, so the page fragments are nested in this one; the state
     * adapter saves and restores their state as pages are destroyed and recreated.
     */
    private class AirportPagesAdapter extends FragmentStatePagerAdapter {

        public AirportPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {

            String url = "";
            // getCount returns two, so only these two positions are ever requested.
            switch (position) {
                case DASHBOARD_PAGE:
                    url = "https://api.airport-app.example/airport/webview/";
                    break;
                case SCHEDULE_PAGE:
                    url = "https://api.airport-app.example/airport/webview/schedule/";
                    break;
            }

            // A new page fragment is built for each request; its URL travels in the arguments
            // bundle, so it survives recreation.
            return AirportFragmentPage.newInstance(url);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }
    }
}
