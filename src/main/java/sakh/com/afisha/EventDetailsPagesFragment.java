/*
 * Shows one event's details as two swipeable tabbed pages inside a flipper, which switches between
 * a wait screen, the content and an error screen. The event id comes from the arguments on first
 * creation and from saved state after recreation. The fragment registers as an observer of the
 * details controller, which reports back through onStarted, onSucceeded and onFailed. A loaded
 * result builds a pager adapter whose page fragments all receive the same EventDetails, and the
 * tab strip is bound to the pager afterwards. If the controller already holds a result, the
 * content is rebuilt from it without a new request.
 */
package sakh.com.afisha;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.utils.AndroidUtils;
import sakh.com.utils.FragmentUtils;

public class EventDetailsPagesFragment extends BaseFragment implements DataLoadListener {

    public static final String EVENT_NAME = "event_name";
    public static final String EVENT_ID = "event_id";

    /**
     * Tab titles in page order; their count also sets how many pages the adapter reports.
     */
    private static final String[] mTabsTitle = {"Описание", "Расписание"};
    /**
     * Page positions matched both in the page change listener and in the adapter's getItem.
     */
    private static final int ABOUT_PAGE = 0;
    private static final int SCHEDULE_PAGE = 1;
    private static final int FORUM_PAGE = 2;

    /**
     * Child indexes of the flipper, so they must follow the order of its children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipper;
    private EventFragmentAdapter mAdapter = null;
    private EventDetailsController mEventDetailsModel;
    private Toolbar mToolbar;
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private String mEventId;
    private EventDetails mEventDetails;

    /**
     * Packs name and id into the arguments; onActivityCreated reads only the id back.
     */
    @SuppressWarnings("unused")
    public static EventDetailsPagesFragment newInstance(String name, String id) {
        EventDetailsPagesFragment fragment = new EventDetailsPagesFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_NAME, name);
        args.putString(EVENT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_billboard_event, container, false);

        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) v.findViewById(R.id.flipper);
        mTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // Below Lollipop only, the toolbar's scroll behaviour is set per page: positions 0 and 1
        // scroll away and come back on any upward scroll, and position 2 scrolls until collapsed.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                if (!AndroidUtils.isLollipopOrHigher()) {
                    switch (position) {
                        case ABOUT_PAGE:
                        case SCHEDULE_PAGE:
                            setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                            break;
                        case FORUM_PAGE:
                            setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                            break;
                    }
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        mErrorRequestText = (TextView) v.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) v.findViewById(R.id.retry_button);
        // Retry repeats the request for the current id; the outcome comes back through the
        // observer callbacks, so the flipper is switched there rather than here.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventDetailsModel.getEventDetails(mEventId);
            }
        });
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @SuppressWarnings("ResourceType")
    private void setScrollFlags(int flags) {
        // The flags live on the toolbar's AppBarLayout params, so the toolbar must sit directly in
        // an AppBarLayout; setting the params back makes the view lay out again with the new
        // flags.
        final AppBarLayout.LayoutParams toolbarLayoutParams =
                (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        toolbarLayoutParams.setScrollFlags(flags);
        mToolbar.setLayoutParams(toolbarLayoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Афиша",
                "{\"Детали события\": \"Просмотр\"}");
        // Passes true only when the fragment is new rather than restored from saved state.
        mEventDetailsModel = EventDetailsController.getInstance(savedInstanceState == null);
        mEventDetailsModel.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering comes before the controller is destroyed, so the controller no longer has
        // this fragment as an observer when it is torn down.
        mEventDetailsModel.unregisterObserver(this);
        mEventDetailsModel.destroy();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // After recreation the id is read from the bundle that onSaveInstanceState wrote, not from
        // the arguments.
        if (savedInstanceState == null) {
            mEventId = getArguments().getString(EVENT_ID);
        } else {
            mEventId = savedInstanceState.getString(EVENT_ID);
        }
        // A controller that already holds a result is replayed through onSucceeded instead of
        // sending the request again.
        if (mEventDetailsModel.getResult() == null) {
            mEventDetailsModel.getEventDetails(mEventId);
        } else {
            onSucceeded(mEventDetailsModel);
        }

        // Each tab choice is logged as an analytics event whose JSON-shaped text includes the
        // tab's title.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Analytics.trackEventToYandex("Афиша",
                        String.format("{\"Детали события\": {\"Выбор таба\":\"%s\"}}", tab.getText()));
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EVENT_ID, mEventId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.billboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStarted(BaseController controller) {
        // isAdded keeps the callbacks from touching views while the fragment is not attached.
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // A null result is handled as a failure and shows a fixed error text instead of the
            // controller's message.
            mEventDetails = (EventDetails) controller.getResult();
            if (mEventDetails != null) {
                // A new adapter is built on every success, so its pages are created from the
                // details that were just loaded.
                mAdapter = new EventFragmentAdapter(getChildFragmentManager());
                mPager.setAdapter(mAdapter);
                // Tab binding is posted to run later and checks isAdded again, because the
                // fragment may be detached by the time the runnable runs.
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            mTabLayout.setupWithViewPager(mPager);
                            ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                        }
                    }
                });
                setShareData(mEventDetails.getShareData());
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
            // Unlike a null result, a failed request shows the controller's own error message.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also forwards the same request code, result code and data through FragmentUtils, with
        // this fragment as the parent.
        FragmentUtils.callOnActivityResultOnChildFragments(this, requestCode, resultCode, data);
    }

    /**
     * State pager adapter: getItem creates pages on demand and may create them again, each time
     * from the current mEventDetails.
     */
    private class EventFragmentAdapter extends FragmentStatePagerAdapter {

        public EventFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case ABOUT_PAGE:
                    return EventAboutFragment.newInstance(mEventDetails);
                case SCHEDULE_PAGE:
                    return EventScheduleFragment.newInstance(mEventDetails);
            }
            // Reached only for positions other than 0 and 1, which getCount keeps out because it
            // returns 2.
            return null;
        }

        /**
         * The position indexes mTabsTitle directly, so it must stay below getCount.
         */
        public CharSequence getPageTitle(int position) {
            return mTabsTitle[position];
        }

        @Override
        public int getCount() {
            return mTabsTitle.length;
        }
    }
}
