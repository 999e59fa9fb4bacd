/*
 * Shows a seller profile's main page as a list of sections built from one controller result, with
 * wait, content and error states on a ViewFlipper and pull-to-refresh. The fragment registers with
 * the shared MainPageController in onCreate, requests data once the activity exists and again on
 * refresh or retry. Each success builds a new MainPageAdapter whose click callbacks open an ad's
 * details screen, behind an age confirmation for adult ads, or an example's details dialog.
 */
package sakh.com.market.sellers.business.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.market.sellers.business.adapters.MainPageAdapter;
import sakh.com.market.sellers.business.controllers.MainPageController;
import sakh.com.market.sellers.business.models.ItemProduct;

public class MainPageFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String PROFILE_ID = "profile_id";

    /**
     * Indices into the flipper's children in layout order.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

     private RecyclerView mSectionsList;

    private MainPageController mMainPageController;

    private ViewFlipper mFlipper;

    private SwipeRefreshLayout mSwipeToRefresh = null;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * Default shared preferences, which keep the age confirmation across launches.
     */
    private SharedPreferences mPreferences = null;

    public static MainPageFragment newInstance(@Nullable String profileId){
        MainPageFragment fragment = new MainPageFragment();

        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        mMainPageController = MainPageController.getInstance();
        mMainPageController.registerObserver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The profile id, which may be null, comes from the arguments set in newInstance.
        mMainPageController.getData(getArguments().getString(PROFILE_ID));
    }

    @Override
    public void onDestroy() {
        // Unregisters before destroying the controller and before the fragment's own teardown, so
        // no callback reaches a destroyed fragment.
        mMainPageController.unregisterObserver(this);
        mMainPageController.destroy();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_business_profile_main_page, container, false);

        mFlipper = view.findViewById(R.id.flipper);

        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(v -> onRefresh());

        mSectionsList = view.findViewById(R.id.sections_list);

        return view;
    }

    @Override
    public void onStarted(BaseController controller) {
        if (!isAdded()) return;
        // During pull-to-refresh the current content stays visible under the spinner instead of
        // switching to the wait layout.
        if (!mSwipeToRefresh.isRefreshing()) mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (!isAdded()) return;

        // A null result leaves the views as they are.
        ArrayList result = (ArrayList) controller.getResult();
        if (result != null) {
            // A new adapter replaces the previous one on each success, so a refresh rebuilds the
            // whole list.
            MainPageAdapter adapter = new MainPageAdapter(getContext(), result, new MainPageAdapter.OnItemClickListener() {
                @Override
                public void onAdsItemClick(ItemProduct ads) {
                    Intent intent = new Intent(getContext(), MarketDetailsActivity.class);
                    intent.putExtra("ads_id", ads.getId());
                    // Adult ads open directly only after the user has once confirmed age;
                    // otherwise a dialog asks first.
                    if (ads.isAdult() && !mPreferences.getBoolean("is_adult_yes", false)){
                        new AlertDialog.Builder(getContext())
                                .setTitle("Подтвердите возраст")
                                .setMessage("Для просмотра объявления вам должно быть 18 лет и более.")
                                .setPositiveButton("Мне есть 18 лет", (dialog, which) -> {
                                    // The flag is saved before the screen opens, so later adult
                                    // ads skip the dialog.
                                    mPreferences.edit().putBoolean("is_adult_yes", true).apply();
                                    startActivity(intent);
                                })
                                .setNegativeButton("Отмена", null)
                                .create()
                                .show();
                    } else {
                        startActivity(intent);
                    }
                }

                @Override
                public void onExampleItemClick(ItemProduct example) {
                    // The dialog gets both the profile id from the arguments and the example's id.
                    ExampleDetailsFragmentDialog.newInstance(getArguments().getString(PROFILE_ID), example.getId()).show(getChildFragmentManager(), ExampleDetailsFragmentDialog.TAG);
                }
            });

            mSectionsList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
            mSectionsList.setAdapter(adapter);

            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            mSwipeToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded()) return;
        mSwipeToRefresh.setRefreshing(false);

        // Any failure replaces the whole screen with the error layout, even when content was
        // already shown.
        mErrorRequestText.setText(controller.getErrorMessage());
        mFlipper.setDisplayedChild(ERROR_LAYOUT);
    }

    @Override
    public void onRefresh() {
        // No local state is cleared; the next successful result replaces the adapter.
        mMainPageController.getData(getArguments().getString(PROFILE_ID));
    }
}
