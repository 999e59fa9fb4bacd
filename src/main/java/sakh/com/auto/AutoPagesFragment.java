/*
 * Builds the auto section screen: a toolbar, a tab strip and a pager of four pages titled from
 * AUTO_SECTIONS, plus an options menu for search, forum, the user's ads, adding an ad,
 * subscriptions and favorites. onCreateView only finds the views. onActivityCreated runs after it:
 * it installs the toolbar on the host BaseActivity and attaches the adapter to the pager found
 * earlier. The search and add-form screens are started for a result, and onActivityResult turns
 * what they return into a follow-up list or details screen. Most menu actions and every tab
 * selection also send an analytics event.
 */
package sakh.com.auto;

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
import sakh.com.auto.addform.AutoAddFormActivity;
import sakh.com.forum.ForumActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.SakhApp;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

public class AutoPagesFragment extends BaseFragment {
    private Toolbar mToolbar;
    private ViewPager mPager;
    private AutoPagerFragmentAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * The order of these titles fixes the page positions, so the index constants below must match
     * it. getCount and the offscreen page limit both use the array's length.
     */
    private static final String[] AUTO_SECTIONS = new String[] { "Новые", "Популярное",  "Все модели", "Другое" };

    /**
     * Position of the first tab, which the adapter fills with a different fragment type from the
     * other tabs. It is also passed as the list page when search results are shown.
     */
    public static final int NEW_ADS_PAGE = 0;
    public static final int POPULAR_MODELS_PAGE = 1;
    public static final int ALL_MODELS_PAGE = 2;
    public static final int OTHER_MODELS_PAGE = 3;


    public static AutoPagesFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The flag goes into the arguments so it survives re-creation of the fragment;
     * onActivityCreated reads it back with a default of true.
     */
    public static AutoPagesFragment newInstance(boolean isDrawerIndicatorSet) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("show_drawer_indicator", isDrawerIndicatorSet);
        AutoPagesFragment fragment = new AutoPagesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Авто", "{\"Главная\": \"Просмотр\"}");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs_static, container, false);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // A limit equal to the page count (4) keeps every other page alive while the user switches
        // tabs, so no page is rebuilt.
        mPager.setOffscreenPageLimit(AUTO_SECTIONS.length);
        // Without this call the menu callbacks below would not run for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // After the parent call, the host is cast to BaseActivity to install the toolbar, title
        // and drawer indicator. Any other host type would throw ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.auto_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = new AutoPagerFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);

        // Tabs are bound to the pager 100 ms later rather than at once. The isAdded check skips
        // that work if the fragment was removed during the delay, when getContext could return
        // null.
        mTabLayout.postDelayed(() -> {
            if (isAdded()) {
                mTabLayout.setupWithViewPager(mPager);
                ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
            }
        }, 100);

        // Only a selection is reported, with the tab title put into the JSON payload, e.g.
        // {"Главная": {"Выбор таба":"Новые"}}.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Analytics.trackEventToYandex("Авто",String.format("{\"Главная\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.auto_menu, menu);
        // Refresh is always hidden. The account-bound items are shown only while an account
        // exists, and this is checked each time the menu is built.
        menu.findItem(R.id.refresh).setVisible(false);
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.subscribes_on_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After each handled case the superclass is still called, and its result is returned, also
        // for items not listed here.
        switch (item.getItemId()) {
            case R.id.search:
                startActivityForResult(new Intent(getActivity(), SearchFormActivity.class).putExtra("search_form_url", SearchFormActivity.AUTO_SEARCH_FORM_URL), SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Авто", "{\"Главная\": {\"Нажата кнопка\":\"Поиск\"}}");
                break;
            case R.id.forum:
                startActivity(new Intent(getActivity(), ForumActivity.class).putExtra("title_activity", "Автофорум").putExtra("forum_url", "https://forum.example/webview/auto"));
                break;
            case R.id.my_ads:
                Intent intent = new Intent(getActivity(), AutoListActivity.class);
                intent.putExtra("is_my_ads", true);
                intent.putExtra("auto_list_page", -1);
                getActivity().startActivity(intent);
                Analytics.trackEventToYandex("Авто", "{\"Главная\": {\"Нажата кнопка\":\"Мои объявления\"}}");
                break;
            case R.id.add_ad:
                // With no account, the host starts adding an account instead of opening the form;
                // the analytics event is sent in both cases.
                if (SakhApp.isAccountExists())
                    startActivityForResult(new Intent(getActivity(), AutoAddFormActivity.class)
                            .putExtra("title_activity", "Добавление объявления")
                            .putExtra("form_url", AutoAddFormActivity.AUTO_ADD_FORM_URL), BaseAddFormActivity.REQUEST_ADD_FORM);
                else ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                Analytics.trackEventToYandex("Авто", "{\"Главная\": {\"Нажата кнопка\":\"Добавить объявление\"}}");
                break;
            case R.id.subscribes_on_ads:
                Intent subscribesIntent = new Intent(getActivity(), SubscribesActivity.class);
                subscribesIntent.putExtra("subscribes_section", "auto");
                subscribesIntent.putExtra("title_activity", "Подписки: Авто");
                startActivity(subscribesIntent);
                Analytics.trackEventToYandex("Авто", "{\"Главная\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
                break;
            case R.id.favorites:
                Intent favoritIntent = new Intent(getActivity(), AutoListActivity.class);
                favoritIntent.putExtra("auto_list_page", 0);
                favoritIntent.putExtra("favorites_ads", true);
                getActivity().startActivity(favoritIntent);
                Analytics.trackEventToYandex("Авто", "{\"Главная\": {\"Нажата кнопка\":\"Избранное\"}}");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and data is read without a null check. Cancelled
        // results go straight to the superclass.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG:
                    Intent intent = new Intent(getActivity(), AutoListActivity.class);
                    // Filters from the search form are passed on unchanged to a list screen marked
                    // as a search result.
                    intent.putParcelableArrayListExtra("filters", data.getParcelableArrayListExtra("filters"));
                    intent.putExtra("is_search_result", true);
                    intent.putExtra("auto_list_page", AutoPagesFragment.NEW_ADS_PAGE);
                    startActivity(intent);
                    break;
                case BaseAddFormActivity.REQUEST_ADD_FORM:
                    intent = new Intent(getActivity(), AutoDetailsActivity.class);
                    // The add form returns the new ad's id under "sale_id", and it is forwarded to
                    // the details screen as "ads_id".
                    intent.putExtra("ads_id", data.getStringExtra("sale_id"));
                    startActivity(intent);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A state adapter, so pages it drops can be destroyed and later restored from their saved
     * state.
     */
    private class AutoPagerFragmentAdapter extends FragmentStatePagerAdapter {

        public AutoPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets AutoPageNewFragment with a fixed list path. Positions 1 to 3 get
            // AutoPageFragment with their own index, so that fragment has to handle the POPULAR,
            // ALL and OTHER values.
            if (position == NEW_ADS_PAGE)
                return AutoPageNewFragment.newInstance("list/sort/new");
            return AutoPageFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position stays within 0 to 3 because getCount returns the array length.
            return AUTO_SECTIONS[position];
        }

        @Override
        public int getCount() {
            return AUTO_SECTIONS.length;
        }
    }
}
