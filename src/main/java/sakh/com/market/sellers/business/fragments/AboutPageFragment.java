/*
 * Shows a seller profile's about page: description, city, a contacts list and an optional legal
 * info block. The fragment takes the shared AboutPageController, registers itself as its observer
 * in onCreate, then asks for content once the activity exists and again on each retry tap. The
 * controller's started, succeeded and failed callbacks switch the ViewFlipper between the wait,
 * content and error children and fill the views from the ProfileInfo result. onDestroy unregisters
 * and destroys the controller, so a later fragment gets a fresh instance.
 */
package sakh.com.market.sellers.business.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.market.sellers.business.adapters.ContactsAdapter;
import sakh.com.market.sellers.business.controllers.AboutPageController;
import sakh.com.market.sellers.business.models.ProfileInfo;

public class AboutPageFragment extends BaseFragment implements DataLoadListener {

    private static final String PROFILE_ID = "profile_id";
    /**
     * Child indices of the flipper; they must match the order of its children in the layout.
     */
    private final static int PLEASE_WAIT_LAYOUT = 0;
    private final static int CONTENT_LAYOUT = 1;
    private final static int ERROR_LAYOUT = 2;

    /**
     * View for general shop description
     */
    private TextView mDescriptionView;

    private TextView mLegalInfo;

    private TextView mCityView;

    /**
     * Contacts of shop
     */
    private RecyclerView mContactsView;

    private AboutPageController mAboutPageController;

    private View mLegalInfoLayout;

    /**
     * Switches between wait, content and error layouts
     */
    private ViewFlipper mFlipper;

    private TextView mErrorRequestText;

    private Button mRetryRequestButton;

    /**
     * The id travels in the arguments bundle, which survives fragment re-creation, and is read
     * back for the first request and for retries.
     */
    public static AboutPageFragment newInstance(final String id) {
        AboutPageFragment fragment = new AboutPageFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public AboutPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Controller for making requests
        mAboutPageController = AboutPageController.getInstance();
        // Registering here, before any request is sent, lets every callback for this fragment's
        // requests reach it.
        mAboutPageController.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister first, then destroy, which nulls the shared instance so the next getInstance
        // call creates a new controller.
        mAboutPageController.unregisterObserver(this);
        mAboutPageController.destroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent after onCreateView has bound the views, so the callbacks have a flipper to switch.
        // Assumes creation through newInstance; without arguments getArguments() is null and this
        // line throws.
        mAboutPageController.getContent(getArguments().getString(PROFILE_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_market_business_info_page, container, false);

        // Description, address and contacts
        mFlipper = (ViewFlipper) result.findViewById(R.id.flipper);
        mDescriptionView = (TextView) result.findViewById(R.id.description);
        mCityView = (TextView) result.findViewById(R.id.city);
        mContactsView = (RecyclerView) result.findViewById(R.id.contacts);
        // A RecyclerView lays out no items until it has a layout manager; this gives a vertical
        // list.
        mContactsView.setLayoutManager(new LinearLayoutManager(getContext()));

        mLegalInfoLayout = result.findViewById(R.id.legal_info_layout);
        mLegalInfo = (TextView) result.findViewById(R.id.legal_info);

        // Errors
        mErrorRequestText = (TextView) result.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) result.findViewById(R.id.retry_button);
        // Retry resends the same request; the started callback then flips back to the wait layout.
        mRetryRequestButton.setOnClickListener(v -> mAboutPageController.getContent(getArguments().getString(PROFILE_ID)));


        return result;
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached; the isAdded check skips view
        // updates then, here and in the other two callbacks.
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // The cast relies on the controller's result being the ProfileInfo that
            // ProfileInfoResponse.getContent supplies.
            final ProfileInfo result = (ProfileInfo) controller.getResult();
            // On a null result nothing changes and the flipper stays on its current child, such as
            // the wait layout.
            if (result != null) {
                mDescriptionView.setText(result.getDescription());
                mCityView.setText(result.getCity());
                // getContacts is expected non-null; an empty list sets no adapter, so any adapter
                // from an earlier result stays.
                if (!result.getContacts().isEmpty()) {
                    final ContactsAdapter adapter = new ContactsAdapter(getContext(), result.getContacts());
                    mContactsView.setAdapter(adapter);
                }

                // TextUtils.isEmpty treats null and "" alike, so either hides the legal info
                // block.
                if (!TextUtils.isEmpty(result.getLegalInfo())) {
                    mLegalInfoLayout.setVisibility(View.VISIBLE);
                    mLegalInfo.setText(result.getLegalInfo());
                } else {
                    mLegalInfoLayout.setVisibility(View.GONE);
                }

                // Make content visible
                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The controller's error message is shown as is above the retry button.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
