/*
 * Shows the start page list that StartController loads for the last stored app section, with
 * waiting, content and error states in a ViewFlipper. The fragment registers as the controller's
 * observer in onActivityCreated; onStarted, onSucceeded and onFailed then switch the flipper. The
 * first load, the retry button and pull-to-refresh each request the same section key. Search and
 * list items replace content_frame in the parent fragment manager and add to its back stack. Up
 * presses pop that back stack while the fragment is resumed.
 */
package sakh.com.start;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.Section;
import sakh.com.start.adapters.StartAdapter;
import sakh.com.start.controllers.StartController;
import sakh.com.start.models.StartListItem;
import sakh.com.start.search.SearchSuggestionFragment;

public class StartPageFragment extends BaseFragment implements DataLoadListener, BaseActivity.UpPressListener, SwipeRefreshLayout.OnRefreshListener {

    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipper;
    private TextView mSearchInput;
    private RecyclerView mMainList;
    private LinearLayoutManager mLayoutManager;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private Toolbar mToolbar;

    private StartAdapter mAdapter;
    private StartController mStartController;

    private SharedPreferences mPreferences = null;
    private SwipeRefreshLayout mSwipeToRefresh = null;

    public static StartPageFragment newInstance() {
        return new StartPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mStartController = new StartController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment as observer, so controller callbacks stop once it is destroyed.
        if (mStartController != null) mStartController.unregisterObserver(this);
    }

    @Override
    public void onPause() {
        // The up listener is held only between onResume and onPause, so a fragment that is covered
        // or paused does not handle up presses.
        super.onPause();
        ((BaseActivity) getActivity()).removeUpPressListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).addUpPressListener(this);
    }

    @Override
    public boolean onUpKeyPressed() {
        // The parent fragment manager holds the back stack that search and section screens are
        // added to, so up undoes the last of those replacements.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.main_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);

        mStartController.registerObserver(this);
        // With no stored "last_app_section", the request uses the name of Section.Main.
        mStartController.getContent(mPreferences.getString("last_app_section", Section.Main.toString()));

        Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
            put("Просмотр", "");
        }});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.start_fragment, container, false);
        mToolbar = (Toolbar) root.findViewById(R.id.toolbar);

        mSwipeToRefresh = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mFlipper = (ViewFlipper) root.findViewById(R.id.flipper);
        mSearchInput = (TextView) root.findViewById(R.id.search_input);
        mMainList = (RecyclerView) root.findViewById(R.id.mainList);

        mLayoutManager = new LinearLayoutManager(getContext());
        mMainList.setLayoutManager(mLayoutManager);
        mErrorRequestText = (TextView) root.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) root.findViewById(R.id.retry_button);
        // Retry sends the same request as the first load; onStarted then shows the waiting child,
        // because the error child is not the content child.
        mRetryRequestButton.setOnClickListener((v) -> {
            mStartController.getContent(mPreferences.getString("last_app_section", Section.Main.toString()));
        });

        mSearchInput.setOnClickListener((v) -> {
            // Search replaces this screen in content_frame and adds a back stack entry, so back or
            // up returns to the start page.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, SearchSuggestionFragment.newInstance())
                    .addToBackStack(null)
                    .commit();

            Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
                put("Нажата кнопка", "Поиск");
            }});
        });
        
        return root;
    }

    @Override
    public void onStarted(BaseController controller) {
        // When content is already visible, as during pull-to-refresh, the list stays on screen and
        // only the swipe spinner shows progress.
        if (isAdded() && mFlipper.getDisplayedChild() != CONTENT_LAYOUT) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
            // A null result stops the spinner but leaves the flipper where it was. A non-null
            // result builds a new adapter each time, and each item click opens that section's root
            // fragment with a back stack entry.
            if (controller.getResult() != null) {
                mAdapter = new StartAdapter(getContext(), (ArrayList<StartListItem>) controller.getResult(),
                        (section) -> getParentFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, section.getRootFragment())
                        .addToBackStack(null)
                        .commit());

                mMainList.setAdapter(mAdapter);
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
            // The controller's error message is shown on the error child, where the retry button
            // can request the content again.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onRefresh() {
        // The list stays visible during a refresh because onStarted does not switch away from the
        // content child; the spinner is stopped in onSucceeded or onFailed.
        mStartController.getContent(mPreferences.getString("last_app_section", Section.Main.toString()));
    }
}
