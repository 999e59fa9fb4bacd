/*
 * Hosts the estate section as a toolbar over two tabbed pages, the new-ads main page list and the
 * catalog, held in a ViewPager. onCreateView binds the views and enables the options menu.
 * onActivityCreated then installs the toolbar, title and drawer indicator and attaches the pager
 * and tabs. The menu opens search, add-ad, subscriptions, my-ads and favorites screens. Search and
 * add-form results come back through onActivityResult and open an ad list or an ad's details. Most
 * actions also send an analytics event.
 */
package sakh.com.estate.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.analytics.Analytics;
import sakh.com.estate.addform.EstateAddFormActivity;
import sakh.com.estate.ads_list.EstateListActivity;
import sakh.com.estate.categories.EstateCategoriesFragment;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.SakhApp;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

public class EstatePagesFragment extends BaseFragment {

    private EstatePagesAdapter mEstatePageAdapter;

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mPager;

    /**
     * The array's length sets both the page count and the offscreen limit, and its order must
     * match the positions handled in getItem.
     */
    private final String[] mTabsTitles = {"НОВЫЕ", "КАТАЛОГ"};

    public static EstatePagesFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The flag is stored as an argument so it survives recreation; onActivityCreated reads it with
     * a default of true.
     */
    public static EstatePagesFragment newInstance(boolean showDrawerIndicator) {
        EstatePagesFragment fragment = new EstatePagesFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", showDrawerIndicator);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": \"Просмотр\"}");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.estate_list_menu, menu);
        menu.findItem(R.id.add_ad).setVisible(true);
        // My ads, subscriptions and favorites are shown only when an account exists. Add and
        // search are always visible.
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.subscribes_on_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.search).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search: {
                Intent intent = new Intent(getActivity(), SearchFormActivity.class);
                intent.putExtra("search_form_url", SearchFormActivity.ESTATE_SEARCH_FORM_URL);
                // The search screen is opened for a result; the filters it returns are handled in
                // onActivityResult under REQUEST_FOR_SEARCH_DIALOG.
                startActivityForResult(intent, SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": {\"Нажата кнопка\":\"Поиск\"}}");
                break;
            }
            case R.id.add_ad: {
                // Without an account, the add button starts account creation instead of the form.
                // The analytics event below is sent in both cases.
                if (SakhApp.isAccountExists()) {
                    startActivityForResult(new Intent(getActivity(), EstateAddFormActivity.class)
                            .putExtra("title_activity", "Добавление объявления")
                            .putExtra("form_url", EstateAddFormActivity.ESTATE_ADD_FORM_URL), BaseAddFormActivity.REQUEST_ADD_FORM);
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account",
                            "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": {\"Нажата кнопка\":\"Добавить объявление\"}}");
                break;
            }
            case R.id.subscribes_on_ads: {
                Intent intent = new Intent(getActivity(), SubscribesActivity.class);
                intent.putExtra("subscribes_section", "dom");
                intent.putExtra("title_activity", "Подписки: Недвижимость");
                startActivity(intent);
                Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
                break;
            }
            case R.id.my_ads: {
                Intent intent = new Intent(getActivity(), EstateListActivity.class);
                intent.putExtra("estate_list_url", "/my");
                intent.putExtra("is_my_ads", true);
                startActivity(intent);
                Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": {\"Нажата кнопка\":\"Мои объявления\"}}");
                break;
            }
            case R.id.favorites: {
                Intent intent = new Intent(getActivity(), EstateListActivity.class);
                intent.putExtra("favorites_ads", true);
                startActivity(intent);
                Analytics.trackEventToYandex("Недвижимость", "{\"Главная\": {\"Нажата кнопка\":\"Избранные объявления\"}}");
                break;
            }
        }
        // The return value comes from super for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on; other result codes go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG: {
                    Intent intent = new Intent(getActivity(), EstateListActivity.class);
                    // The filter list from the search form is passed to the list screen unchanged
                    // and flagged as a search result.
                    intent.putParcelableArrayListExtra("filters",
                            data.getParcelableArrayListExtra("filters"));
                    intent.putExtra("is_search_result", true);
                    startActivity(intent);
                    break;
                }
                case BaseAddFormActivity.REQUEST_ADD_FORM: {
                    Intent intent = new Intent(getActivity(), EstateDetailsActivity.class);
                    // The add form returns the new ad's id under "sale_id", which the details
                    // screen expects as "ads_id".
                    intent.putExtra("ads_id", data.getStringExtra("sale_id"));
                    startActivity(intent);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.estate_section);
        ((BaseActivity) getActivity()).getDrawerToggle()
                .setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));
        // The adapter uses the child fragment manager, so the page fragments are nested in and
        // owned by this fragment.
        mEstatePageAdapter = new EstatePagesAdapter(getChildFragmentManager());
        // With the limit equal to the tab count (2), both pages stay alive while the user switches
        // between tabs.
        mPager.setOffscreenPageLimit(mTabsTitles.length);
        mPager.setAdapter(mEstatePageAdapter);
        // Linking the tabs to the pager is posted to run later; the isAdded check skips it if the
        // fragment was removed before the runnable ran.
        mTabLayout.post(() -> {
            if (isAdded()) {
                mTabLayout.setupWithViewPager(mPager);
                ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
            }
        });
        // The listener logs the text of each newly selected tab; reselecting or leaving a tab is
        // not tracked.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Analytics.trackEventToYandex("Недвижимость",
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_static, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mPager = (ViewPager) view.findViewById(R.id.pager);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    private class EstatePagesAdapter extends FragmentStatePagerAdapter {

        public EstatePagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 produce a fragment; any other position returns null, and
            // getCount keeps the pager within the two valid positions.
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = EstateMainPageFragment.newInstance();
                    break;
                }
                case 1: {
                    fragment = EstateCategoriesFragment.newInstance(false);
                    break;
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position in mTabsTitles, so the tab labels match the pages
            // built in getItem.
            return mTabsTitles[position];
        }

        @Override
        public int getCount() {
            return mTabsTitles.length;
        }
    }
}
