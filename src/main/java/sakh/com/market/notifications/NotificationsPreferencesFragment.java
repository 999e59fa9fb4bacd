/*
 * Drives the notification-settings screen through a three-page ViewFlipper (waiting, list, error),
 * using one controller for both loading and saving. Views are inflated first; once the activity
 * exists, the fragment registers as the controller's observer and starts the load. The onStarted,
 * onSucceeded and onFailed callbacks then switch pages or toggle the save button. A successful
 * load builds the adapter, whose items collect the user's edits, and the save button posts those
 * items through the same controller. Because both requests share that controller, the callbacks
 * tell them apart by the type of its last response.
 */
package sakh.com.market.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.SimpleResponse;

public class NotificationsPreferencesFragment extends BaseFragment implements DataLoadListener {

    /**
     * Child indices of the ViewFlipper in the layout; they must match the order of its children,
     * and page 0 (waiting) is the one shown first.
     */
    private static final int
            PLEASE_WAIT_LAYOUT = 0,
            CONTENT_LAYOUT = 1,
            ERROR_LAYOUT = 2;

    private NotificationsPreferencesController mNotificationsPreferencesController;
    private NotificationsPreferencesAdapter mPreferencesAdapter;

    private Toolbar mToolbar;
    private ViewFlipper mFlipper;
    private RecyclerView mPreferencesList;
    private Button mSavePreferencesButton;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    public static NotificationsPreferencesFragment newInstance() {
        return new NotificationsPreferencesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNotificationsPreferencesController = new NotificationsPreferencesController();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);
        
        // Registration comes before the request so the callbacks for this load reach the fragment;
        // it happens after onCreateView, so the views those callbacks touch already exist.
        mNotificationsPreferencesController.registerObserver(this);
        mNotificationsPreferencesController.getNotificationsPreferences();
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onActivityCreated, so the controller stops calling back
        // into a destroyed fragment.
        mNotificationsPreferencesController.unregisterObserver(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_market_notifications, container, false);

        mToolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        mFlipper = (ViewFlipper) fragmentView.findViewById(R.id.flipper);
        mPreferencesList = (RecyclerView) fragmentView.findViewById(R.id.preferences_list);
        mSavePreferencesButton = (Button) fragmentView.findViewById(R.id.save_preferences_button);
        mSavePreferencesButton.setOnClickListener(v -> {
            // Saving does nothing until a load has succeeded and built the adapter.
            if (mPreferencesAdapter != null) {
                mNotificationsPreferencesController.setNotificationsPreferences(mPreferencesAdapter.getPostParams());
            }
        });
        mErrorRequestText = (TextView) fragmentView.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) fragmentView.findViewById(R.id.retry_button);
        // Retry repeats the initial load; onStarted then moves from the error page back to the
        // waiting page.
        mRetryRequestButton.setOnClickListener(v -> mNotificationsPreferencesController.getNotificationsPreferences());

        return fragmentView;
    }

    @Override
    public void onStarted(BaseController whichController) {
        // Every callback checks isAdded, so a response arriving after the fragment is detached
        // touches neither views nor the context.
        if (isAdded()) {
            // A load retried from the error page brings back the waiting page; any other request,
            // such as a save, only disables the save button until the request ends.
            if (mFlipper.getDisplayedChild() == ERROR_LAYOUT) {
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            } else {
                mSavePreferencesButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onSucceeded(BaseController whichController) {
        if (isAdded()) {
            // A SimpleResponse means a save finished, and its result is shown as a toast (it is
            // cast to CharSequence, so it must be text); a NotificationsPreferencesResponse means
            // a load finished.
            if (whichController.getLastResponse() instanceof SimpleResponse) {
                Toast.makeText(requireContext(), (CharSequence) mNotificationsPreferencesController.getResult(), Toast.LENGTH_SHORT).show();
            } else if (whichController.getLastResponse() instanceof NotificationsPreferencesResponse){
                // Each load replaces the adapter with a new one over the fresh list, so unsaved
                // checkbox changes are discarded.
                mPreferencesAdapter = new NotificationsPreferencesAdapter((ArrayList<NotificationPreferencesItem>) mNotificationsPreferencesController.getResult());
                mPreferencesList.setAdapter(mPreferencesAdapter);

                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
            // Re-enabled after any success, including a response of neither type.
            mSavePreferencesButton.setEnabled(true);
        }
    }

    @Override
    public void onFailed(BaseController whichController) {
        if (isAdded()) {
            // A failure while the list is showing, as after a failed save, keeps the list and
            // shows a toast; from the waiting page, the error text and retry button are shown
            // instead.
            if (mFlipper.getDisplayedChild() == CONTENT_LAYOUT) {
                Toast.makeText(requireContext(), whichController.getErrorMessage(), Toast.LENGTH_SHORT).show();
            } else {
                mErrorRequestText.setText(whichController.getErrorMessage());
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
            mSavePreferencesButton.setEnabled(true);
        }
    }
}
