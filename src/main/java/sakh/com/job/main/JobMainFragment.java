/*
 * Main screen of the job section: a toolbar with a menu above a tabbed ViewPager. The adapter is
 * created in onActivityCreated and filled in onResume, so the page set follows the account state
 * each time the fragment resumes: three tabs with an account, otherwise only search with the tab
 * strip hidden. The add-resume menu item opens a form for result, and a successful result opens
 * JobDetailsActivity showing the new resume as the user's own. Views, button presses and tab
 * choices are sent as analytics events.
 */
package sakh.com.job.main;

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
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.job.addform.AddJobFormActivity;
import sakh.com.job.main.pages.feedback.JobFeedbackPageFragment;
import sakh.com.job.main.pages.main.JobMainPageFragment;
import sakh.com.job.main.pages.myresume.JobMyResumeListFragment;
import sakh.com.job.profile.JobProfileActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.SakhApp;

public class JobMainFragment extends BaseFragment{

    /**
     * Used as the offscreen page limit, which keeps all three pages alive at once.
     */
    private static final int MAX_TAB_COUNT = 3;
    /**
     * These indices are insert positions for addFragment; they must be added in order from 0,
     * since List.add at an index beyond the current size throws.
     */
    private static final int SEARCH_PAGE = 0;
    private static final int MY_RESUME_PAGE = 1;
    private static final int FEEDBACK_PAGE = 2;

    private static final String SEARCH_TAB_LABEL = "Поиск";
    private static final String RESUME_TAB_LABEL = "Резюме";
    private static final String FEEDBACK_TAB_LABEL = "Отклики";

    private JobPagerFragmentAdapter mAdapter;
    private ViewPager mPager;

    private TabLayout mTabLayout;

    private Toolbar mToolbar;

    public static JobMainFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The flag is read back in onActivityCreated under the same key, defaulting to true there.
     */
    public static JobMainFragment newInstance(boolean isShowDrawerIndicator) {
        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", isShowDrawerIndicator);
        JobMainFragment fragment = new JobMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The format fills in a JSON-like payload, here {"Главная": "Просмотр"}; it fires on every
        // onCreate, including recreations.
        Analytics.trackEventToYandex("Работа", String.format("{\"%s\": \"%s\"}", "Главная", "Просмотр"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_main, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.job_menu, menu);
        // The shared job menu is trimmed for this screen: search hidden, add resume and profile
        // shown.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.add_resume).setVisible(true);
        menu.findItem(R.id.profile).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add_resume:
                // Создание резюме/обьявления
                if (SakhApp.isAccountExists()) {
                    // Started for result so onActivityResult can open the created resume; without
                    // an account, account creation is requested instead.
                    startActivityForResult(new Intent(getActivity(), AddJobFormActivity.class)
                            .putExtra("title_activity", "Создание резюме")
                            .putExtra("form_url", AddJobFormActivity.JOB_CREATE_RESUME_URL), AddJobFormActivity.REQUEST_ADD_FORM);
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                // Sent whether or not an account exists, so it counts presses rather than opened
                // forms.
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}",
                        "Главная", "Нажата кнопка", "Добавить объявление"));
                break;

            case R.id.profile:
                if (SakhApp.isAccountExists()) {
                    startActivity(new Intent(getActivity(), JobProfileActivity.class).putExtra("job_profile_url", "https://jobs.example/office"));
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                break;
        }
        // The item is never consumed here; whatever the superclass returns is passed on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add form is handled; other results and request codes
        // just reach the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AddJobFormActivity.REQUEST_ADD_FORM) {
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                // IS_MY true with IS_VACANCY false makes JobDetailsActivity pick
                // JobMyResumeDetailsFragment for the returned id.
                intent.putExtra(JobDetailsActivity.DETAILS_ID, data.getStringExtra("resume_id"));
                intent.putExtra(JobDetailsActivity.IS_VACANCY, false);
                intent.putExtra(JobDetailsActivity.IS_MY, true);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).setToolbar(mToolbar);
        ((BaseActivity)getActivity()).getSupportActionBar().setTitle(R.string.job_section);
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(getArguments().getBoolean("show_drawer_indicator", true));

        // The child fragment manager keeps the pages nested inside this fragment's lifecycle.
        mAdapter = new JobPagerFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(MAX_TAB_COUNT);
        // Tab setup is deferred to the view's message queue; the isAdded check skips it if the
        // fragment was detached before the runnable ran.
        mTabLayout.post(() -> {
            if (isAdded()) {
                mTabLayout.setupWithViewPager(mPager);
                ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's label is inserted as the innermost value of the payload.
                Analytics.trackEventToYandex("Работа", String.format("{\"%s\": {\"%s\":\"%s\"}}", "Главная", "Выбор таба", tab.getText()));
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
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout elsewhere changes the tab set the next time
        // this screen is shown.
        if (SakhApp.isAccountExists()) {
            setupViewPager();
        } else {
            showOnlyMainFragment();
        }
        // Tells the pager the lists were rebuilt so it requeries the count and titles.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps two parallel lists where index i holds a page and its tab title; both must always
     * change together.
     */
    private class JobPagerFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public JobPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet, otherwise it reuses the existing one.
            return mFragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Inserting at a position shifts later entries right in both lists, keeping pages and
         * titles aligned.
         */
        public void addFragment(Fragment fragment, String title, int position) {
            mFragmentList.add(position, fragment);
            mFragmentTitleList.add(position, title);
        }

        public void clearViewPager() {
            mFragmentTitleList.clear();
            mFragmentList.clear();
        }
    }

    /**
     * Rebuilds all three pages from scratch, each time with new fragment instances, and shows the
     * tab strip.
     */
    private void setupViewPager() {
        mAdapter.clearViewPager();
        mAdapter.addFragment(JobMainPageFragment.newInstance(), SEARCH_TAB_LABEL, SEARCH_PAGE);
        mAdapter.addFragment(JobMyResumeListFragment.newInstance(), RESUME_TAB_LABEL, MY_RESUME_PAGE);
        mAdapter.addFragment(JobFeedbackPageFragment.newInstance(), FEEDBACK_TAB_LABEL, FEEDBACK_PAGE);
        mTabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves only the search page and hides the tab strip, since a single page needs no tabs.
     */
    private void showOnlyMainFragment() {
        mAdapter.clearViewPager();
        mAdapter.addFragment(JobMainPageFragment.newInstance(), SEARCH_TAB_LABEL, SEARCH_PAGE);
        mTabLayout.setVisibility(View.GONE);
    }
}
