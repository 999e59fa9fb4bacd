/*
 * Shows search results as tabs, one tab per search source. onActivityCreated sets up the toolbar,
 * registers with a SearchSourcesController and asks for sources, filtered by the target argument
 * when one is given. On success, a ViewPager2 gets one SearchResultsListFragment per source, a
 * TabLayoutMediator labels the tabs, and the source marked selected is opened. While the fragment
 * is resumed, a local broadcast receiver takes a corrected query from the list pages. It shows
 * that query with a link that repeats the search without auto-correction. Toolbar clicks and the
 * clear menu item open SearchSuggestionFragment.
 */
package sakh.com.start.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mivario.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.start.search.controllers.SearchSourcesController;
import sakh.com.start.search.models.SearchSource;

public class SearchResultsPagesFragment extends BaseFragment implements DataLoadListener {

    /**
     * SEARCH_QUERY must hold the same string as SearchResultsListFragment.SEARCH_QUERY, since the
     * receiver reads the broadcast's extra under this constant.
     */
    public static final String SEARCH_QUERY = "search_query";
    public static final String SEARCH_CORRECTION_QUERY_ACTION = "search_correction_query_action";
    public static final String SEARCH_TARGET = "search_target";
    public static final String SEARCH_AUTO_CORRECTION = "search_auto_correction";

    /**
     * Replaced on each success. The pager adapter, the tab labels and the selection loop all index
     * into it, so the pager adapter is set only after this list has been checked to be non-empty.
     */
    private ArrayList<SearchSource> mSearchSources;
    private SearchSourcesController mSearchSourcesController;
    private ViewFlipper mFlipper;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Toolbar mToolbar;
    private TabLayout mTabs;
    private ViewPager2 mPager;
    private TextView mCorrectedQuery;
    private TextView mNoCorrectedQuery;
    private TabLayoutMediator mTabLayoutMediator;
    /**
     * Child indexes of mFlipper in fragment_search_results_pages; this screen has no empty layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    public static SearchResultsPagesFragment newInstance(String searchQuery, String target, boolean autoCorrection) {
        SearchResultsPagesFragment fragment = new SearchResultsPagesFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_QUERY, searchQuery);
        args.putString(SEARCH_TARGET, target);
        args.putBoolean(SEARCH_AUTO_CORRECTION, autoCorrection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchSourcesController = new SearchSourcesController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSearchSourcesController != null) {
            mSearchSourcesController.unregisterObserver(this);
        }
    }

    // Shows the auto-corrected query and offers to search by the original one
    private final BroadcastReceiver searchIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can arrive after detach, when the views and the arguments must not be
            // used.
            if (isAdded()) {
                mCorrectedQuery.setVisibility(View.VISIBLE);
                mNoCorrectedQuery.setVisibility(View.VISIBLE);
                // The broadcast's extra holds the corrected query, while the arguments still hold
                // the query the user typed.
                mCorrectedQuery.setText(String.format("Произведен поиск по \"%s\"", intent.getStringExtra(SEARCH_QUERY)));
                mNoCorrectedQuery.setText(String.format("Искать по \"%s\"", getArguments().getString(SEARCH_QUERY)));
                // Writing false into the arguments bundle makes every page that createFragment
                // builds later search without correction. Reloading the sources then rebuilds the
                // pager through onSucceeded.
                mNoCorrectedQuery.setOnClickListener(v -> {
                    getArguments().putBoolean(SEARCH_AUTO_CORRECTION, false);
                    mCorrectedQuery.setVisibility(View.GONE);
                    mNoCorrectedQuery.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty((getArguments().getString(SEARCH_TARGET, "")))) {
                        mSearchSourcesController.getSources(getArguments().getString(SEARCH_TARGET));
                    } else {
                        mSearchSourcesController.getSources();
                    }
                    mToolbar.setTitle(getArguments().getString(SEARCH_QUERY));
                    // Set directly because onStarted does not leave the content layout, and
                    // content is showing when this link is visible.
                    mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                });
                // The title shows the corrected query until the user picks the original one.
                mToolbar.setTitle(intent.getStringExtra(SEARCH_QUERY));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so corrections broadcast
        // while the fragment is paused are not shown.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchIntentReceiver, new IntentFilter(SEARCH_CORRECTION_QUERY_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchIntentReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString(SEARCH_QUERY));
        // Registered before the request so that this request's callbacks reach the fragment. An
        // absent or empty target, read with "" as the default, selects the unfiltered getSources.
        mSearchSourcesController.registerObserver(this);
        if (!TextUtils.isEmpty((getArguments().getString(SEARCH_TARGET, "")))) {
            mSearchSourcesController.getSources(getArguments().getString(SEARCH_TARGET));
        } else {
            mSearchSourcesController.getSources();
        }
        // Logs a view of the results screen. The double-brace form builds the event map as an
        // anonymous HashMap subclass.
        Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
            put("Результаты поиска", "Просмотр");
        }});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        menu.findItem(R.id.clear_search).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear_search) {
            // Clearing opens the suggestion screen with an empty query. The item is still passed
            // on to super.
            searchInvoke("");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_results_pages, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        // A toolbar tap opens the suggestion screen with the current query, so the user can edit
        // it, and logs the tap.
        mToolbar.setOnClickListener(v -> {
            searchInvoke(getArguments().getString(SEARCH_QUERY));
            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Результаты поиска", new HashMap<String, Object>() {{
                    put("Нажата кнопка", "Поиск");
                }});
            }});
        });
        mFlipper = view.findViewById(R.id.flipper);
        mTabs = view.findViewById(R.id.tab_layout);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                    put("Результаты поиска", new HashMap<String, Object>() {{
                        put("Выбор таба", tab.getText());
                    }});
                }});
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mCorrectedQuery = view.findViewById(R.id.corrected_query);
        // Both correction views stay hidden until a corrected-query broadcast arrives.
        mCorrectedQuery.setVisibility(View.GONE);
        mNoCorrectedQuery = view.findViewById(R.id.no_corrected_query);
        mNoCorrectedQuery.setVisibility(View.GONE);
        mPager = view.findViewById(R.id.pager);
        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Repeats the sources request with the same target rule as onActivityCreated.
        mRetryRequestButton.setOnClickListener(v -> {
            if (!TextUtils.isEmpty((getArguments().getString(SEARCH_TARGET, "")))) {
                mSearchSourcesController.getSources(getArguments().getString(SEARCH_TARGET));
            } else {
                mSearchSourcesController.getSources();
            }
        });
        // Without this, onCreateOptionsMenu is not called and the clear item never appears.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Replaces content_frame with a SearchSuggestionFragment carrying the query and the target (""
     * when none), on the back stack so Back returns to these results.
     */
    private void searchInvoke(String query) {
        getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame,
                        SearchSuggestionFragment.newInstance(query, getArguments().getString(SEARCH_TARGET, "")))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            // Reloads started from the retry button keep the content visible. The correction link
            // switches to waiting by itself.
            if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            }
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The result is cast unchecked, on the expectation that this controller's result is an
            // ArrayList of SearchSource.
            mSearchSources = (ArrayList<SearchSource>) controller.getResult();
            // A null or empty list shows the error layout, where the request can be repeated.
            if (mSearchSources != null && mSearchSources.size() > 0) {
                mPager.setAdapter(new SearchResultsPagerAdapter(getActivity()));
                // The previous mediator is detached so its listeners stop driving the tabs before
                // a new mediator links them to the new adapter.
                if (mTabLayoutMediator != null) {
                    mTabLayoutMediator.detach();
                }
                mTabLayoutMediator = new TabLayoutMediator(mTabs, mPager, (tab, position) -> {
                    mPager.setCurrentItem(tab.getPosition(), true);
                    // Each tab is labelled with the title of the source at the same position as
                    // its page.
                    tab.setText(mSearchSources.get(position).getTitle());
                });
                mTabLayoutMediator.attach();
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                // Posted so that tab mode and selection run after layout: showing the content
                // above asks for that layout pass, and the posted work waits for it. isAdded is
                // checked again because the fragment may detach before the runnable runs.
                mTabs.post(() -> {
                    if (isAdded()) {
                        ContentHelper.setTabLayoutMode(getContext(), mTabs);
                        // If several sources are marked selected, the last one wins. For example,
                        // with sources A, B (selected) and C, the pager opens page 1.
                        for (SearchSource source : mSearchSources) {
                            if (source.isSelected()) {
                                mPager.setCurrentItem(mSearchSources.indexOf(source));
                            }
                        }
                    }
                });
            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // Shown only when the request fails; a successful request with no sources gets the
            // fixed message above.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * One page per source in mSearchSources. The adapter is built with the activity, so the page
     * fragments belong to the activity's fragment manager.
     */
    private class SearchResultsPagerAdapter extends FragmentStateAdapter {

        public SearchResultsPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            // The correction flag is read when each page is created, so a flag cleared by the
            // correction link reaches pages built afterwards.
            return SearchResultsListFragment.newInstance(mSearchSources.get(position).getSource(),
                    getArguments().getString(SEARCH_QUERY), getArguments().getBoolean(SEARCH_AUTO_CORRECTION));
        }

        @Override
        public int getItemCount() {
            return mSearchSources.size();
        }
    }
}
