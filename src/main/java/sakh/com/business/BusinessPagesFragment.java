/*
 * Shows the business section as three swipeable tabs in a ViewPager, with a search field in the
 * toolbar menu and a banner that opens a store listing. onCreateView inflates the views and wires
 * the banner. onActivityCreated then installs the toolbar, attaches the pager adapter and binds
 * the tabs. onCreateOptionsMenu adds the search, which hands submitted queries to
 * CompaniesListActivity. The page constants index both the title array and the adapter's switch,
 * so all three must stay in step. Analytics events are sent on creation, banner taps, tab
 * selection and search.
 */
package sakh.com.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.ContentHelper;

public class BusinessPagesFragment extends Fragment
{
    private static final int FAVORITES_PAGE = 0;
    private static final int HISTORY_PAGE = 1;
    private static final int CATEGORIES_PAGE = 2;

    /**
     * Indexed by the page constants, so entry 0 labels FAVORITES_PAGE and so on. Its length also
     * sets the adapter's page count, so adding a page needs a title here too.
     */
    private final String[] mBusinessPageTitle = {"ИЗБРАННОЕ", "КОМПАНИИ", "КАТЕГОРИИ"};
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private Toolbar mToolbar;
    private BusinessFragmentPagesAdapter mAdapter;
    private SearchView mSearchView;
    private View mBizAdv;

    public static BusinessPagesFragment newInstance() {return new BusinessPagesFragment();}

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Бизнес", "{\"Главная\": \"Просмотр\"}");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_business_pages, container, false);
        mToolbar = v.findViewById(R.id.toolbar);
        mPager = v.findViewById(R.id.pager);
        mTabLayout = v.findViewById(R.id.tabs);

        mBizAdv = v.findViewById(R.id.biz_adv);
        mBizAdv.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View v) {
                Analytics.trackEventToYandex("Бизнес", "{\"Главная\": \"Переход на установку приложения\"}");
                // Starting an activity for a market URI fails when no app on the device handles
                // it. The catch turns that failure into a short toast instead of a crash.
                try {
                    final Uri marketUri = Uri.parse("market://details?id=com.mivario.app.business");
                    final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(marketIntent);
                } catch (final Exception e) {
                    Toast.makeText(getContext(), "На устройстве отсутствует \"Google Play\".", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Without this call, onCreateOptionsMenu below is never invoked for this fragment and the
        // search item does not appear.
        setHasOptionsMenu(true);
        return  v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState)
    {
        // The host activity must be a BaseActivity, or the casts below throw ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);
        // The adapter uses the child fragment manager because the page fragments are nested inside
        // this fragment.
        mAdapter = new BusinessFragmentPagesAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        // Tab binding is posted to run after the current layout pass. isAdded guards against the
        // fragment having been detached by then, when getContext would return null.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    mTabLayout.setupWithViewPager(mPager);
                    ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                    // Only on a fresh start does the pager jump to index 1 (HISTORY_PAGE). After
                    // recreation the pager keeps its restored page.
                    if (savedInstanceState == null) {
                        mPager.setCurrentItem(HISTORY_PAGE, true);
                    }
                }
            }
        });
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // tab.getText() is the title from getPageTitle, so the event records the label
                // shown, e.g. the entry at index 2 for the categories tab.
                Analytics.trackEventToYandex("Бизнес",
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.business_menu, menu);
        final MenuItem search = menu.findItem(R.id.search);
        mSearchView = (SearchView) search.getActionView();
        mSearchView.setQueryHint("Поиск по каталогу...");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String s)
            {
                // A submitted query opens CompaniesListActivity with the text under
                // BUSINESS_SEARCH_STRING. Clearing focus afterwards takes the cursor out of the
                // search field.
                final Intent intent = new Intent(getActivity(), CompaniesListActivity.class);
                intent.putExtra(CompaniesListActivity.BUSINESS_SEARCH_STRING, s);
                startActivityForResult(intent, 123);
                mSearchView.clearFocus();
                Analytics.trackEventToYandex("Бизнес", "{\"Главная\": {\"Нажата кнопка\":\"Поиск\"}}");
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String s)
            {
                // Returning false leaves text changes to the SearchView's default handling.
                // Nothing is filtered while the user types.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Gives callers direct access to the pager, for example to switch pages from outside this
     * fragment.
     */
    public ViewPager getPager()
    {
        return mPager;
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and rebuild them through getItem. For
     * that reason each call creates a new page fragment.
     */
    private class BusinessFragmentPagesAdapter extends FragmentStatePagerAdapter
    {

        public BusinessFragmentPagesAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            switch(position)
            {
                case HISTORY_PAGE:
                    return BusinessHistoryFragment.newInstance();
                case FAVORITES_PAGE:
                    return BusinessFavoritesFragment.newInstance();
                case CATEGORIES_PAGE:
                    return BusinessCategoriesPageFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return mBusinessPageTitle[position];
        }

        @Override
        public int getCount()
        {
            return mBusinessPageTitle.length;
        }
    }
}
