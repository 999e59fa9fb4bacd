/*
 * Shows the advert group list in a horizontal, non-wrapping flexbox RecyclerView, loading it
 * through its own AdverseListController. Attaching registers the view as the controller's
 * listener, then either starts the request or, if groups were already loaded, rebinds them.
 * Detaching unregisters the view. It hides itself when a load starts or fails, and becomes visible
 * once the groups arrive and an adapter is set.
 */
package sakh.com.adverse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.adverse.adapters.AdverseListAdapter;
import sakh.com.adverse.controllers.AdverseListController;
import sakh.com.adverse.models.AdverseItem;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;

public class AdverseListView extends LinearLayout implements DataLoadListener {
    private RecyclerView mAdverseList;
    private final LayoutInflater mLayoutInflater;
    /**
     * Built per view, not taken from getInstance, so the callbacks here come from this view's own
     * requests.
     */
    private final AdverseListController mController = new AdverseListController();
    private ArrayList<AdverseItem> mAdverseItems;

    public AdverseListView(Context context) {
        super(context);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(mLayoutInflater.inflate(R.layout.layout_adverse_list, this, true));
    }

    public AdverseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(mLayoutInflater.inflate(R.layout.layout_adverse_list, this, true));
    }

    private void initView(View view) {
        mAdverseList = view.findViewById(R.id.adverse_list);
        FlexboxLayoutManager manager = new FlexboxLayoutManager(getContext());
        manager.setFlexDirection(FlexDirection.ROW);
        manager.setFlexWrap(FlexWrap.NOWRAP);
        mAdverseList.setLayoutManager(manager);
        // Fixed size lets RecyclerView skip relaying out the list itself when the adapter contents
        // change.
        mAdverseList.setHasFixedSize(true);
    }

    private void initData() {
        mAdverseList.setAdapter(new AdverseListAdapter(mAdverseItems));
        setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mController.registerObserver(this);
        // Null means nothing has loaded yet; after a reattach the cached groups are rebound
        // without a new request.
        if (mAdverseItems == null) {
            mController.getContent();
        } else {
            initData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mController.unregisterObserver(this);
    }

    @Override
    public void onStarted(BaseController baseController) {
        if (isAttachedToWindow()) {
            // Hidden until content arrives, so no empty strip shows during loading.
            setVisibility(GONE);
        }
    }

    @Override
    public void onSucceeded(BaseController baseController) {
        // A result arriving while detached is dropped, leaving mAdverseItems null so the next
        // attach requests again.
        if (isAttachedToWindow()) {
            mAdverseItems = (ArrayList<AdverseItem>) mController.getResult();
            initData();
        }
    }

    @Override
    public void onFailed(BaseController baseController) {
        if (isAttachedToWindow()) {
            setVisibility(GONE);
        }
    }
}
