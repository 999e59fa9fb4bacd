/*
 * Shows the items for one key passed in the arguments, using PowerController to load them and a
 * ViewFlipper to switch between the waiting, content, empty and error screens. The observer is
 * registered in onActivityCreated before the first getContent call and removed in onDestroy, so
 * the DataLoadListener callbacks reach this fragment while it exists. Each successful load
 * replaces mPower and rebuilds the options menu, whose search and info items depend on it. Typed
 * search text is matched against the loaded list, and the info item opens PowerHelpDialog with the
 * help entries from the same result.
 */
package sakh.com.power;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.power.adapters.PowerListAdapter;
import sakh.com.power.controllers.PowerController;
import sakh.com.power.models.Power;
import sakh.com.power.models.PowerItem;
import sakh.com.recyclers.items.Item;

public class PowerFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener {
    /**
     * Argument key under which newInstance stores the key; it is read again on every request: the
     * first load, retry and pull-to-refresh.
     */
    public static final String POWER_KEY = "power_key";

    /**
     * Child indices passed to setDisplayedChild; they must match the order of the flipper's
     * children in fragment_power.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LIST_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;

    private Power mPower;
    private PowerController mPowerController;
    private PowerListAdapter mPowerListAdapter;
    private RecyclerView mPowerList;
    private SwipeRefreshLayout mSwipeToRefresh;
    private ViewFlipper mFlipper;
    private TextView mEmptyResultText;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    public static PowerFragment newInstance(String key) {
        Bundle args = new Bundle();
        args.putString(POWER_KEY, key);
        PowerFragment fragment = new PowerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Reset the search filter when the menu goes away
        if (mPower != null && mPower.getPower() != null) {
            onQueryTextChange("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.power_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        MenuItem infoItem = menu.findItem(R.id.info);
        // Recomputed after each successful load because onSucceeded invalidates the options menu,
        // so search shows only for a non-empty list and info only for non-empty help.
        searchItem.setVisible(mPower != null && mPower.getPower() != null && !mPower.getPower().isEmpty());
        infoItem.setVisible(mPower != null && mPower.getPowerHelp() != null && !mPower.getPowerHelp().isEmpty());
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            PowerHelpDialog.newInstance(mPower.getPowerHelp()).show(getChildFragmentManager(), "help_dialog");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackEventToYandex("Отключения ЖКУ", "{\"Отключения ЖКУ\": \"Просмотр\"}");
        mPowerController = new PowerController();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPowerController.registerObserver(this);
        mPowerController.getContent(getArguments().getString(POWER_KEY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPowerController.unregisterObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_power, container, false);
        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);
        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mPowerList = (RecyclerView) view.findViewById(R.id.power_list);
        mPowerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mEmptyResultText = (TextView) view.findViewById(R.id.empty_result_text);
        mErrorRequestText = (TextView) view.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(v -> mPowerController.getContent(getArguments().getString(POWER_KEY)));
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStarted(BaseController controller) {
        // During a pull-to-refresh the current list stays visible under the spinner instead of
        // flipping to the waiting screen.
        if (isAdded() && !mSwipeToRefresh.isRefreshing()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The spinner is stopped before any branch, so it ends whatever the result.
            mSwipeToRefresh.setRefreshing(false);
            mPower = (Power) controller.getResult();
            if (mPower != null) {
                if (mPower.getPower() != null && !mPower.getPower().isEmpty()) {
                    // A new adapter holding the full list is built on each load; search later
                    // narrows it through animateTo.
                    mPowerListAdapter = new PowerListAdapter(getContext(), mPower.getPower());
                    mPowerList.setAdapter(mPowerListAdapter);
                    mFlipper.setDisplayedChild(CONTENT_LAYOUT);
                } else {
                    // A null result and an empty list both end on the empty screen with the same
                    // text.
                    mEmptyResultText.setText("Нет данных");
                    mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
                }
            } else {
                mEmptyResultText.setText("Нет данных");
                mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
            }
            // Rebuilding the menu calls onCreateOptionsMenu again, which updates the search and
            // info visibility for the new mPower.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            mSwipeToRefresh.setRefreshing(false);
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onRefresh() {
        mPowerController.getContent(getArguments().getString(POWER_KEY));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens as the text changes, so submitting is left to SearchView's
        // default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        List<PowerItem> list = searchPower(newText);
        if (list.isEmpty()) {
            mFlipper.setDisplayedChild(EMPTY_LIST_LAYOUT);
        } else {
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            // The adapter is given the filtered list, and scrolling to 0 keeps the first match in
            // view.
            mPowerListAdapter.animateTo(list);
            mPowerList.scrollToPosition(0);
        }
        return true;
    }

    // Case-insensitive filter over regular items; an empty query returns the full list
    private List<PowerItem> searchPower(String query) {
        if (TextUtils.isEmpty(query)) {
            return mPower.getPower();
        }
        // Both sides are lowercased, so the query "ABC" matches an item whose text contains "abc";
        // items of any type other than Item are never matched.
        query = query.toLowerCase();
        List<PowerItem> powers = new ArrayList<>();
        for (PowerItem power : mPower.getPower()) {
            if (power.getItemType() == Item.ItemType.Item) {
                String text = power.getText().toLowerCase();
                if (text.contains(query)) {
                    powers.add(power);
                }
            }
        }
        return powers;
    }
}
