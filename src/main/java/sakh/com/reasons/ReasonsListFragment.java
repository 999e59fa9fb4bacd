/*
 * Shows the list of complaint reasons, with a ViewFlipper switching between a wait view, the list
 * and an error view that has a retry button. Once the activity exists, the fragment registers as
 * ReasonsListController's observer and starts the load. onStarted shows the wait view, onSucceeded
 * fills a ReasonsListAdapter or shows the error view, and onFailed shows the error view. Retry
 * repeats the same request from the arguments.
 */
package sakh.com.reasons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class ReasonsListFragment extends BaseFragment implements DataLoadListener {
    /**
     * Child indexes in the flipper; they must match the order of its children in
     * fragment_reasons_list.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private ReasonsListController mReasonsListController;
    private Toolbar toolbar;

    public static ReasonsListFragment newInstance(String urlReasonsList, String urlPostReasons) {
        ReasonsListFragment reasonsListFragment = new ReasonsListFragment();
        Bundle args = new Bundle();
        args.putString(ReasonsListActivity.URL_GET_REASONS, urlReasonsList);
        args.putString(ReasonsListActivity.URL_POST_REASONS, urlPostReasons);
        reasonsListFragment.setArguments(args);
        return reasonsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No saved state means a fresh controller; otherwise the static one is reused if it still
        // exists.
        mReasonsListController = ReasonsListController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).setToolbar(toolbar);//включаем поддержку ActionBar для фрагмента
        ((BaseActivity)getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(false);//отключаем DrawerIndicator

        mReasonsListController.registerObserver(this);
        // Runs each time onActivityCreated does, including after recreation, so the list is
        // requested again.
        mReasonsListController.getReasonsList(getArguments().getString(ReasonsListActivity.URL_GET_REASONS));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy, so a load running while the fragment is stopped still
        // reaches it when it returns.
        mReasonsListController.unregisterObserver(this);
        // Nulls the static instance, so a later getInstance builds a new controller.
        mReasonsListController.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reasons_list, container, false);

        flipper = (ViewFlipper) view.findViewById(R.id.flipper);
        // Stored for onActivityCreated, which runs after this method and passes it to setToolbar.
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);

        reasons_list = (RecyclerView) view.findViewById(R.id.reasons_list);
        reasons_list.setLayoutManager(new LinearLayoutManager(getContext()));
        reasons_list.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));


        retry_button = (Button) view.findViewById(R.id.retry_button);
        retry_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the original URL argument; onStarted then switches back to the wait view.
                mReasonsListController.getReasonsList(getArguments().getString(ReasonsListActivity.URL_GET_REASONS));
            }
        });

        return view;
    }

    private Button retry_button;
    private ViewFlipper flipper;
    private RecyclerView reasons_list;

    @Override
    public void onStarted(BaseController baseController) {
        if (isAdded()) {
            flipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onSucceeded(BaseController baseController) {
        if (isAdded()) {
            // The result is cast to a list of Reason. A null or empty list shows the error view.
            ArrayList<Reason> reasons = (ArrayList<Reason>) baseController.getResult();
            if (reasons != null && reasons.size() > 0) {
                ReasonsListAdapter reasonsListAdapter = new ReasonsListAdapter(getContext(), reasons);
                reasons_list.setAdapter(reasonsListAdapter);
                flipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                flipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController baseController) {
        if (isAdded()) {
            flipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }
}
