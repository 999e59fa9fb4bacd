/*
 * Shows a seller's business profile screen: a collapsing header with logo, name, city and date,
 * subscriber count, a subscribe button and an action button, above four tabbed pages. onCreate
 * registers the fragment as listener of the header controller and as a local broadcast receiver,
 * and onActivityCreated requests the profile for the id argument. The controller's onStarted,
 * onSucceeded and onFailed callbacks switch a ViewFlipper between waiting, content and error
 * layouts. A successful load stores the Profile, fills the header and attaches the pager adapter;
 * the subscribe and action buttons read that stored profile.
 */
package sakh.com.market.sellers.business.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.ContentHelper;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.market.sellers.business.controllers.ProfileHeaderController;
import sakh.com.market.sellers.business.models.Profile;
import sakh.com.market.sellers.users.MarketSellerUserSubscribeController;

public class ProfileFragment extends BaseFragment implements DataLoadListener {

    /**
     * Argument keys: the profile id drives the header request and three pages, while the filter
     * goes only to the ads page.
     */
    private static final String PROFILE_ID = "profile_id";
    private static final String FILTER = "filter";

    /**
     * Tab titles in pager order; the page constants below index into this array, and its length
     * sets both the page count and the offscreen limit.
     */
    private static final String[] SELLER_SECTIONS = new String[] {"Главная", "Объявления", "О продавце", "Примеры работ"};
    private static final int SELLER_MAIN_PAGE = 0;
    private static final int SELLER_ADS_PAGE = 1;
    private static final int SELLER_INFO_PAGE = 2;
    private static final int SELLER_EXAMPLES_PAGE = 3;

    /**
     * Child indexes of the ViewFlipper, which must follow the order of its children in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private Toolbar mToolbar;

    private ViewFlipper mFlipper;
    private MenuItem mShareButton;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private ProfileHeaderController mProfileHeaderController;

    private ViewPager mPager;
    private TabLayout mTabLayout;
    private ImageView mSellerLogo;
    private Button mSellerActionButton;
    private TextView mSellerName;
    private TextView mSellerCityAndRegDate;
    private TextView mSellerSubscribers;
    private Button mSellerSubscribeButton;

    private LinearLayout mSellerBackground;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mAppCollapsingToolbar;

    /**
     * Set only when a load succeeds; the button handlers dereference it, so they rely on a profile
     * having been loaded before they are clicked.
     */
    private Profile mProfile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller comes from getInstance and gets this fragment as its listener, so its
        // load events arrive at onStarted, onSucceeded and onFailed below.
        mProfileHeaderController = ProfileHeaderController.getInstance();
        mProfileHeaderController.registerObserver(this);

        // The "SELECT_TAB" receiver lives from onCreate to onDestroy, not just while the view
        // exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("SELECT_TAB"));
    }

    @Override
    public void onDestroy() {
        // Releases the listener and receiver registered in onCreate, and also destroys the
        // controller.
        mProfileHeaderController.unregisterObserver(this);
        mProfileHeaderController.destroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Both values go into the arguments bundle, which the framework keeps across fragment
     * recreation; they are read again on retry and by the pager adapter.
     */
    public static ProfileFragment newInstance(String profileId, String filter) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        args.putString(FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);

        // The profile request starts here, after the toolbar is installed on the activity, so
        // every view the callbacks update already exists.
        mProfileHeaderController.getProfile(getArguments().getString(PROFILE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_market_business_profile, container, false);

        mFlipper = rootView.findViewById(R.id.flipper);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mAppCollapsingToolbar = rootView.findViewById(R.id.appCollapsingToolbar);
        mAppBarLayout = rootView.findViewById(R.id.appBarLayout);
        mSellerBackground = rootView.findViewById(R.id.seller_background);

        // verticalOffset is zero when the header is fully expanded and turns negative as it
        // collapses, so height plus offset is the visible height. Example: height 600, minimum
        // height 100, offset -450 gives 150, below 200, so the icons turn white and the collapsed
        // title shows; otherwise they are orange and the title is hidden. It reads mShareButton,
        // which is set only once the options menu is created.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if ((mAppCollapsingToolbar.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(mAppCollapsingToolbar))) {
                mToolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                mShareButton.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                mAppCollapsingToolbar.setTitleEnabled(true);
            } else {
                mToolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
                mShareButton.getIcon().setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_ATOP);
                mAppCollapsingToolbar.setTitleEnabled(false);
            }
        });

        mTabLayout = rootView.findViewById(R.id.tabs);

        mPager = rootView.findViewById(R.id.pager);
        // A limit equal to the page count keeps all four pages alive once they are created.
        mPager.setOffscreenPageLimit(SELLER_SECTIONS.length);

        mSellerLogo = rootView.findViewById(R.id.seller_logo);
        mSellerName = rootView.findViewById(R.id.seller_name);
        mSellerCityAndRegDate = rootView.findViewById(R.id.seller_city_and_reg_date_info);
        mSellerSubscribers = rootView.findViewById(R.id.subscribes_count);
        mSellerSubscribeButton = rootView.findViewById(R.id.seller_subscribe_button);
        mSellerSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribing needs an account; without one, the activity starts adding an account
                // with the given account type and token type.
                if (SakhApp.isAccountExists()) {
                    // Each click registers a new listener and sends the request for the profile's
                    // subscription path. The listener disables the button while the request runs
                    // and unregisters itself on success or failure.
                    MarketSellerUserSubscribeController.getInstance().registerListener(new DataLoadListener() {

                            @Override
                            public void onStarted(BaseController controller) {
                                if (isAdded()) {
                                    mSellerSubscribeButton.setEnabled(false);
                                }
                            }

                            @Override
                            public void onSucceeded(BaseController controller) {
                                controller.unregisterObserver(this);
                                if (isAdded()) {
                                    // The result is read as the new subscription state and picks
                                    // the button label.
                                    boolean isSubscribed = (boolean) controller.getResult();
                                    mSellerSubscribeButton.setEnabled(true);
                                    mSellerSubscribeButton.setText(isSubscribed ? "Вы подписаны" : "Подписаться");
                                }
                            }

                            @Override
                            public void onFailed(BaseController controller) {
                                controller.unregisterObserver(this);
                                if (isAdded()) {
                                    mSellerSubscribeButton.setEnabled(true);
                                    Toast.makeText(getContext(),
                                            "Не удалось подписаться на продавца", Toast.LENGTH_SHORT).show();
                                }
                            }
                    }).subscribeSeller(mProfile.getSubscriptionPath());
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
            }
        });

        mSellerActionButton = rootView.findViewById(R.id.seller_action_button);
        // Only the Call action does anything; every other action falls to the empty default.
        mSellerActionButton.setOnClickListener(v -> {
            switch (mProfile.getActionButton().getAction()) {
                case Call:
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    if (isTelephonyEnabled()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + mProfile.getActionButton().getValue()));
                        startActivity(intent);
                    } else {
                        BaseActivity.showAlert("К сожалению ваше устройство не поддерживает звонки. " +
                                "Возможно отсутствует телефонный модуль или он отключен.", "Внимание", getContext());
                    }
                    break;

                default:
                    break;
            }
        });

        mErrorRequestText = rootView.findViewById(R.id.error_text);
        mRetryRequestButton = rootView.findViewById(R.id.retry_button);
        // Retry repeats the original request; onStarted then shows the waiting layout again.
        mRetryRequestButton.setOnClickListener(v -> {
            mProfileHeaderController.getProfile(getArguments().getString(PROFILE_ID));
        });

        // Enables onCreateOptionsMenu, which supplies mShareButton to the header offset listener.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.seller_menu, menu);
        mShareButton = menu.findItem(R.id.menu_item_share);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Calls count as possible only when the telephony service exists and the SIM reports
     * SIM_STATE_READY; no SIM or a SIM that is not ready gives false.
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager telephonyManager =
                (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager != null &&
                telephonyManager.getSimState()==TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Moves the pager when a "SELECT_TAB" broadcast arrives: a TAB extra of 9 selects the ads page
     * and 8 the examples page. Any other value, including the default 0 when the extra is missing,
     * is ignored.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            switch (intent.getAction()) {
                case "SELECT_TAB":
                    int index = intent.getIntExtra("TAB", 0);
                    switch (index) {
                        case 9: mPager.setCurrentItem(SELLER_ADS_PAGE);
                            break;
                        case 8: mPager.setCurrentItem(SELLER_EXAMPLES_PAGE);
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    public void onStarted(BaseController controller) {
        if (isAdded()) {
            // Each callback checks isAdded, so events that arrive after the fragment is detached
            // leave the views untouched.
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // A null result changes nothing, so the flipper stays on the layout it already shows.
            mProfile = (Profile) controller.getResult();
            if (mProfile != null) {
                GlideApp.with(getContext())
                        .load(mProfile.getLogoUrl())
                        .circleCrop()
                        .into(mSellerLogo);

                mAppCollapsingToolbar.setTitle(mProfile.getName());
                mSellerName.setText(mProfile.getName());
                // Joins city and creation date with a comma, as "city, date".
                mSellerCityAndRegDate.setText(String.format("%s, %s", mProfile.getCity(), mProfile.getDateCreation()));
                // Count followed by the matching noun form, e.g. 21 gives "21 подписчик" and 5
                // gives "5 подписчиков".
                mSellerSubscribers.setText(String.format("%s %s", mProfile.getSubscribersCount(),
                        getEndingString(mProfile.getSubscribersCount())));
                mSellerActionButton.setText(mProfile.getActionButton().getTitle());
                mSellerSubscribeButton.setText(mProfile.isSubscribed() ? "Вы подписаны" : "Подписаться");

                setShareData(mProfile.getShareData());

                // Every successful load, including one after a retry, sets a fresh adapter on the
                // pager.
                mPager.setAdapter(new SellerPagerFragmentAdapter(getChildFragmentManager()));

                // Both posts run in order on the tab layout's message queue after the current
                // pass. The first links the tabs to the pager, with titles from getPageTitle, and
                // sets the mode; the second sets the mode once more after that.
                mTabLayout.post(() -> {
                    if (isAdded()) {
                        mTabLayout.setupWithViewPager(mPager);
                        ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                    }
                });
                mTabLayout.post(() -> {
                    if (isAdded()) {
                        ContentHelper.setTabLayoutMode(getContext(), mTabLayout);
                    }
                });
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The error text comes from the controller; the retry button on this layout repeats
            // the request.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Builds the four section pages from the enclosing fragment's arguments; positions map to tabs
     * through the page constants.
     */
    private class SellerPagerFragmentAdapter extends FragmentStatePagerAdapter {

        public SellerPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return SELLER_SECTIONS[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case SELLER_MAIN_PAGE:
                    // As an inner class, the adapter reads ProfileFragment's arguments here; the
                    // ads page gets the filter rather than the profile id.
                    return MainPageFragment.newInstance(getArguments().getString(PROFILE_ID));
                case SELLER_ADS_PAGE:
                    return ProductsListFragment.newInstance(getArguments().getString(FILTER));
                case SELLER_INFO_PAGE:
                    return AboutPageFragment.newInstance(getArguments().getString(PROFILE_ID));
                case SELLER_EXAMPLES_PAGE:
                    return ExamplesListFragment.newInstance(getArguments().getString(PROFILE_ID));
                default:
                    // Not reached while getCount returns the length of SELLER_SECTIONS.
                    return null;
            }
        }

        @Override
        public int getCount() {
            return SELLER_SECTIONS.length;
        }
    }

    /**
     * Chooses the Russian noun form for a count. Numbers whose last two digits are 11 to 19 take
     * the plural; otherwise a last digit of 1 gives the singular, 2 to 4 the second form, and
     * anything else the plural. Examples: 1 "подписчик", 22 "подписчика", 12 "подписчиков", 105
     * "подписчиков".
     */
    public static String getEndingString(int number) {
        int mod100 = number % 100;

        // A negative count gives a negative remainder, so -1 falls through to the plural default.
        if (mod100 < 11 || mod100 > 19) {
            switch(number % 10) {
                case 1: return "подписчик";
                case 2:
                case 3:
                case 4: return "подписчика";
                default: return "подписчиков";
            }
        }

        return "подписчиков";
    }
}
