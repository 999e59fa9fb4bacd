/*
 * Shows one page of category items in a list, loaded through a controller picked by page number.
 * In onActivityCreated the fragment registers as the controller's listener, then either starts a
 * request or replays the controller's stored outcome. The listener callbacks switch a ViewFlipper
 * between waiting, content, error and empty children. The inner adapter formats each row according
 * to the page number, and a tap on a row opens AutoListActivity with that item's fields as extras.
 */
package sakh.com.auto;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class AutoPageFragment extends BaseFragment implements DataLoadListener {
    /**
     * Key used both in the creation arguments and in the saved instance state, so the page number
     * survives recreation.
     */
    private static final String PAGE_NUMBER = "page_number";

    private RecyclerView mAutoCategoriesList = null;
    private AutoCategoriesAdapter mAutoCategoriesAdapter = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private LinearLayoutManager mLayoutManager;
    private ViewFlipper mFlipper;

    private AutoCategoriesController mAutoCategoriesModel;

    /**
     * Selects both the controller instance and the row text format in the adapter.
     */
    private int mPageNum = 0;

    /**
     * Indices passed to setDisplayedChild, so each value must match the position of the matching
     * child inside the flipper in the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int NOT_CONNECTION_LAYOUT = 2;
    private static final int CONTENT_EMPTY_LAYOUT = 3;

    /**
     * The page number goes into the arguments bundle so that onCreate can read it back after the
     * system re-creates the fragment.
     */
    public static AutoPageFragment newInstance(int num) {
        AutoPageFragment fragment = new AutoPageFragment();

        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, num);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the page comes from the arguments; after recreation it comes from the
        // state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mPageNum = getArguments().getInt(PAGE_NUMBER);
        } else {
            mPageNum = savedInstanceState.getInt(PAGE_NUMBER);
        }

        mAutoCategoriesModel = AutoCategoriesController.getInstance(mPageNum);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_categories_page, container, false);

        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        mAutoCategoriesList = (RecyclerView) view.findViewById(R.id.categoriesList);

        mLayoutManager = new LinearLayoutManager(getContext());

        mAutoCategoriesList.setLayoutManager(mLayoutManager);
        mAutoCategoriesList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));
        // The adapter is null when the view is first built and is only created on the first
        // non-empty result; if the view is rebuilt later, this reattaches the existing adapter.
        mAutoCategoriesList.setAdapter(mAutoCategoriesAdapter);

        mErrorRequestText = (TextView) view.findViewById(R.id.error_text);

        mRetryRequestButton = (Button) view.findViewById(R.id.retry_button);
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same page request; the outcome comes back through onStarted,
                // onSucceeded or onFailed.
                mAutoCategoriesModel.getAutoCategories(mPageNum);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration comes before any request so that the fragment receives the callbacks the
        // request triggers.
        mAutoCategoriesModel.registerObserver(this);

        // A null result means nothing has loaded yet. Otherwise the last stored response is
        // replayed into the views without a new request, for example after the fragment is
        // re-created.
        if (mAutoCategoriesModel.getResult() == null) {
            mAutoCategoriesModel.getAutoCategories(mPageNum);
        } else {
            if (mAutoCategoriesModel.getLastResponse().isError()) {
                onFailed(mAutoCategoriesModel);
            } else {
                onSucceeded(mAutoCategoriesModel);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGE_NUMBER, mPageNum);
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive when the fragment is not attached; the guard skips view access in
        // that case.
        if (isAdded()) {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops callbacks to this fragment before the controller is torn down.
        mAutoCategoriesModel.unregisterObserver(this);
        mAutoCategoriesModel.destroy();
    }

    @Override
    public void onSucceeded(BaseController controller) {
        if (isAdded()) {
            // Unchecked cast: the controller's result is taken to be a list of category items.
            ArrayList<AutoCategoryItem> items = (ArrayList<AutoCategoryItem>) controller.getResult();

            if (items != null && !items.isEmpty()) {
                // The adapter keeps the list it was built with, so later successes only redraw it
                // and show only changes made to that same list object.
                if (mAutoCategoriesAdapter == null) {
                    mAutoCategoriesAdapter = new AutoCategoriesAdapter(items);
                    mAutoCategoriesList.setAdapter(mAutoCategoriesAdapter);
                } else {
                    mAutoCategoriesAdapter.notifyDataSetChanged();
                }

                mFlipper.setDisplayedChild(CONTENT_LAYOUT);
            } else {
                // Both a null and an empty result show the empty-content child.
                mFlipper.setDisplayedChild(CONTENT_EMPTY_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // The controller's message is shown in the error child, where the retry button issues
            // a new request.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(NOT_CONNECTION_LAYOUT);
        }
    }

    /**
     * Inner, non-static adapter: it reads the fragment's page number and RecyclerView when binding
     * rows and handling taps.
     */
    public class AutoCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<AutoCategoryItem> mItems = new ArrayList<>();

        public AutoCategoriesAdapter(ArrayList<AutoCategoryItem> items) {
            mItems = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_auto_page, parent, false);
            return new CategoryItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryItemHolder categoryItemHolder = (CategoryItemHolder) holder;

            AutoCategoryItem item = mItems.get(position);
            // The format depends on the page. For brand "A", model "B" and count 12, the popular
            // page shows "A B (12)" and the all-models page shows "A (12)". Any other page value
            // sets no text, so a recycled row keeps its old text.
            switch (mPageNum) {
                case AutoPagesFragment.POPULAR_MODELS_PAGE:
                    categoryItemHolder.itemText.setText(item.getBrandName() + " " + item.getModelName() + " (" + item.getFoundCount() + ")");
                    break;
                case AutoPagesFragment.ALL_MODELS_PAGE:
                    categoryItemHolder.itemText.setText(item.getBrandName() + " (" + item.getFoundCount() + ")");
                    break;
                case AutoPagesFragment.OTHER_MODELS_PAGE:
                    categoryItemHolder.itemText.setText(item.getTypeName() + " (" + item.getFoundCount() + ")");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public ArrayList<AutoCategoryItem> getItems() {
            return mItems;
        }

        class CategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout root;
            TextView itemText;

            public CategoryItemHolder(View itemView) {
                super(itemView);

                root = (LinearLayout) itemView.findViewById(R.id.root);
                root.setOnClickListener(this);

                itemText = (TextView) itemView.findViewById(R.id.itemText);
            }

            @Override
            public void onClick(View v) {
                // The position is looked up at tap time rather than stored when the row is bound,
                // so it follows the list's current layout.
                int i = mAutoCategoriesList.getChildLayoutPosition(root);

                // The extras carry the tapped item's model, brand and type identifiers, its brand
                // name and its direct-link flag, along with the current page number.
                Intent intent = new Intent(getActivity(), AutoListActivity.class);
                intent.putExtra("auto_model_id", mItems.get(i).getModelId());
                intent.putExtra("auto_list_page", mPageNum);
                intent.putExtra("auto_direct_link", mItems.get(i).isLinkToList());
                intent.putExtra("auto_brand_id", mItems.get(i).getBrandId());
                intent.putExtra("auto_type", mItems.get(i).getType());
                intent.putExtra("auto_brand_name", mItems.get(i).getBrandName());

                // Launched from the host activity with request code 1, so any result is delivered
                // to the activity, not to this fragment.
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }
}
