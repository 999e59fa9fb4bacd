/*
 * Shows the estate main page as a list whose data comes from a shared controller that this
 * fragment observes. onCreate obtains the controller and registers as its observer. A load is
 * requested once the activity is created and again on each swipe-to-refresh or retry tap. The
 * observer callbacks switch a ViewFlipper between its wait, content and error children. onDestroy
 * unregisters the observer and then destroys the controller.
 */
package sakh.com.estate.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;

public class EstateMainPageFragment extends BaseFragment implements DataLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Child indexes passed to setDisplayedChild, so they must follow the order of the flipper's
     * children in the inflated layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private EstateMainPageController estateMainPageController;

    private ViewFlipper flipper;
    private SwipeRefreshLayout refresh;
    private TextView errorText;
    private Button retryBtn;
    private RecyclerView mainList;

    public static EstateMainPageFragment newInstance() {
        return new EstateMainPageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is true only on a first creation and false when the fragment is rebuilt from
        // saved state.
        estateMainPageController = EstateMainPageController.getInstance(savedInstanceState == null);
        estateMainPageController.registerObserver(this);

        Analytics.trackEventToYandex("Недвижимость", String.format("{\"%s\": \"%s\"}",
                "Главная", "Просмотр"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_estate_main, container, false);

        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        refresh.setOnRefreshListener(this);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        errorText = (TextView) view.findViewById(R.id.error_text);
        retryBtn = (Button) view.findViewById(R.id.retry_button);
        // Retry reuses onRefresh, so the error screen and swipe-to-refresh issue the same load
        // request.
        retryBtn.setOnClickListener(ignored -> onRefresh());

        mainList = (RecyclerView) view.findViewById(R.id.estate_main_list);
        mainList.setLayoutManager(new LinearLayoutManager(getContext()));
        mainList.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is requested here, after onCreateView has bound the views that the
        // observer callbacks update.
        estateMainPageController.getEstateMainPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        estateMainPageController.unregisterObserver(this);
        estateMainPageController.destroy();
    }

    @Override
    public void onRefresh() {
        estateMainPageController.getEstateMainPage();
    }

    @Override
    public void onStarted(BaseController loader) {
        // Callbacks can arrive after the fragment is detached, when its views and context must not
        // be touched, so each one is guarded by isAdded.
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController loader) {
        if (isAdded()) {
            // The result is cast to a raw ArrayList. When it is null, nothing changes: the wait
            // screen stays shown and the refresh spinner keeps running.
            ArrayList result = (ArrayList) estateMainPageController.getResult();
            if (result != null) {
                // A new adapter is built on every success, replacing the previous list wholesale
                // rather than updating it.
                mainList.setAdapter(new EstateMainPageAdapter(getContext(), result));
                flipper.setDisplayedChild(CONTENT_LAYOUT);
                refresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onFailed(BaseController loader) {
        if (isAdded()) {
            // On failure the spinner is stopped and the controller's own error message is shown
            // under the retry button.
            refresh.setRefreshing(false);
            errorText.setText(loader.getErrorMessage());
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
