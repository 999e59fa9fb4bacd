/*
 * Shows the marketplace section as a toolbar over two tabs, one for new ads and one for the
 * catalog, and sends toolbar menu actions to search, own ads, favorites, notification settings, ad
 * creation and subscription screens. Views are looked up in onCreateView and wired up in
 * onActivityCreated, which runs later, so the toolbar, pager and tab fields are set before they
 * are used. Actions that need an account either run at once or first ask the host BaseActivity to
 * add one; where a listener is passed, the action resumes on success. Search and ad creation start
 * for a result, which onActivityResult turns into a listing or a details screen.
 */
package sakh.com.market;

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

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.SakhApp;
import sakh.com.market.addform.MarketAddFormActivity;
import sakh.com.market.notifications.NotificationsPreferencesActivity;
import sakh.com.market.sellers.MarketSellersListActivity;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

public class MarketPagesFragment extends BaseFragment {

    private MarketPageAdapter mMarketPageAdapter;
    private ViewPager mPager;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    /**
     * This array sets both the tab count and the tab titles, so getItem needs a matching case for
     * each index: 0 is the new-ads page and 1 is the catalog.
     */
    private final String[] mTabsTitles = new String[]{"НОВЫЕ", "КАТАЛОГ"};

    /**
     * Keeps the drawer indicator shown by default.
     */
    public static MarketPagesFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The flag goes into the arguments so it is kept when the fragment is recreated;
     * onActivityCreated reads it back with true as the default.
     */
    public static MarketPagesFragment newInstance(boolean showDrawerIndicator) {
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", showDrawerIndicator);
        MarketPagesFragment fragment = new MarketPagesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated fragment logs the view again.
        Analytics.trackEventToYandex("Объявления", "{\"Главная\": \"Просмотр\"}");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, and so is any request code this fragment did not start.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // search form result
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG:
                    // The filters chosen in the search form are copied onto a listing screen that
                    // is flagged as a search result.
                    Intent intent = new Intent(getActivity(), MarketListActivity.class);
                    intent.putParcelableArrayListExtra("filters", data.getParcelableArrayListExtra("filters"));
                    intent.putExtra("is_search_result", true);
                    startActivity(intent);
                    break;

                // ad add form result
                case MarketAddFormActivity.REQUEST_ADD_FORM:
                    // The add form returns the new ad's id under "sale_id", which the details
                    // screen receives as "ads_id".
                    Intent openDetailsIntent = new Intent(getActivity(), MarketDetailsActivity.class);
                    openDetailsIntent.putExtra("ads_id", data.getStringExtra("sale_id"));
                    startActivity(openDetailsIntent);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.market_menu, menu);
        // These items are visible only while an account exists, checked when the menu is built.
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Started for a result so that onActivityResult can open the matching listing; the
                // extra picks the market search form.
                startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                        .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL), SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Объявления", "{\"Главная\": {\"Нажата кнопка\":\"Поиск\"}}");
                break;

            case R.id.my_ads:
                Intent intent = new Intent(getContext(), MarketListActivity.class);
                intent.putExtra("is_my_ads", true);
                // Started through the host activity, so no result comes back to this fragment.
                getActivity().startActivity(intent);
                Analytics.trackEventToYandex("Объявления", "{\"Главная\": {\"Нажата кнопка\":\"Мои объявления\"}}");
                break;

            case R.id.favorites:
                Intent favoritesIntent = new Intent(getContext(), MarketListActivity.class);
                favoritesIntent.putExtra("favorites_ads", true);
                getActivity().startActivity(favoritesIntent);
                Analytics.trackEventToYandex("Объявления", "{\"Главная\": {\"Нажата кнопка\":\"Избранное\"}}");
                break;

            case R.id.notifications:
                // Without an account, the host is asked to add one, and settings open only from
                // onSuccess; onFailed does nothing.
                if (SakhApp.isAccountExists()) {
                    startActivity(new Intent(getContext(), NotificationsPreferencesActivity.class));
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            startActivity(new Intent(getContext(), NotificationsPreferencesActivity.class));
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                break;

            case R.id.add_ad:
                if (SakhApp.isAccountExists()) {
                    startActivityForResult(new Intent(getActivity(), MarketAddFormActivity.class)
                                    .putExtra("title_activity", "Добавление объявления")
                                    .putExtra("form_url", MarketAddFormActivity.MARKET_ADD_FORM_URL),
                            MarketAddFormActivity.REQUEST_ADD_FORM);
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                // Logged in both branches, whether or not the form was opened.
                Analytics.trackEventToYandex("Объявления", "{\"Главная\": {\"Нажата кнопка\":\"Добавить объявление\"}}");
                break;

            case R.id.subscribes_on_ads:
                if (SakhApp.isAccountExists()) {
                    // Shared with the post-login callback, so the event is logged only when the
                    // screen actually opens.
                    onSubscribeToAds();
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            onSubscribeToAds();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                break;

            case R.id.subscribes_on_sellers:
                if (SakhApp.isAccountExists()) {
                    onSubscribeToSellers();
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            onSubscribeToSellers();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                break;

        }
        // Every case falls through to here, so the result is whatever the superclass returns, not
        // true.
        return super.onOptionsItemSelected(item);
    }

    private void onSubscribeToSellers() {
        Analytics.trackEventToYandex("Объявления", "{\"Главная\": {\"Нажата кнопка\":\"Подписки на продавцов\"}}");
        startActivity(new Intent(getContext(), MarketSellersListActivity.class));
    }

    private void onSubscribeToAds() {
        Analytics.trackEventToYandex("Объявления", "{\"Главная\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
        Intent intent = new Intent(getActivity(), SubscribesActivity.class);
        // The section key and title pick the market subscriptions inside the general subscriptions
        // screen.
        intent.putExtra("subscribes_section", "market");
        intent.putExtra("title_activity", "Подписки: Объявления");
        startActivity(intent);
    }

    /**
     * Only delegates, because this fragment keeps no state of its own outside its arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The casts below need the host to be a BaseActivity that provides a toolbar setter and a
        // drawer toggle.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.ads_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));

        // The child fragment manager makes the pages belong to this fragment, so they are saved
        // and restored along with it.
        mMarketPageAdapter = new MarketPageAdapter(getChildFragmentManager());
        // The limit equals the tab count, which is 2, so both pages stay alive and switching tabs
        // never rebuilds them.
        mPager.setOffscreenPageLimit(mTabsTitles.length);
        mPager.setAdapter(mMarketPageAdapter);
        // Posted to run after the current layout pass; isAdded skips the setup if the fragment was
        // detached before the message ran.
        mTabLayout.post(() -> {
            if (isAdded()) {
                mTabLayout.setupWithViewPager(mPager);
                ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
            }
        });
        // Logs the selected tab's title, for example the second tab logs its entry from
        // mTabsTitles.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String eventData = String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText());
                Analytics.trackEventToYandex("Объявления", eventData);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tabs_static, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mTabLayout = view.findViewById(R.id.tabs);
        mPager = view.findViewById(R.id.pager);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Inner, not static, so it can read mTabsTitles from the enclosing fragment.
     */
    private class MarketPageAdapter extends FragmentStatePagerAdapter {

        public MarketPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The path given to the page selects new ads that are available.
                    return MarketMainPageFragment.newInstance("ads/sort/new/availability/1");
                case 1:
                    return MarketCategoriesPageFragment.newInstance();
            }
            // Reached only for positions of 2 or more, which the pager does not request because
            // getCount returns 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager passes positions from 0 up to getCount minus 1, so the index stays within
            // the array.
            return mTabsTitles[position];
        }

        @Override
        public int getCount() {
            return mTabsTitles.length;
        }
    }
}
