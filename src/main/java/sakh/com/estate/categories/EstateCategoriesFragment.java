/*
 * Shows estate categories as an expandable list loaded through a shared EstateCategoryController.
 * onCreate picks the controller and onCreateView builds the views. onActivityCreated then
 * registers the fragment as an observer and either starts a request or reuses a result the
 * controller already holds. The observer callbacks switch a ViewFlipper between waiting, content
 * and error pages. The inner adapter flattens categories into header and child rows: tapping a
 * header expands or collapses it, and tapping a child opens EstateListActivity with that
 * subcategory's filters.
 */
package sakh.com.estate.categories;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.estate.ads_list.EstateListActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.recyclers.RecyclerExpandableAdapter;
import sakh.com.search.SearchFilter;

/**
 * Fragment for estate categories displaying
 */
public class EstateCategoriesFragment extends BaseFragment implements DataLoadListener {
    /**
     * These are child indexes in the ViewFlipper, so they must follow the order of its children in
     * fragment_estate.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    private ViewFlipper mFlipper = null;
    private TextView mErrorRequestText;
    private Button mRetryRequestButton;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mCategoriesList = null;
    private EstateCategoriesAdapter mCategoriesAdapter;
    private EstateCategoryController mEstateCategoriesController;

    public static EstateCategoriesFragment newInstance() {
        return new EstateCategoriesFragment();
    }

    /**
     * Passes the flag through the fragment arguments under show_drawer_indicator, so it survives
     * re-creation of the fragment.
     */
    public static EstateCategoriesFragment newInstance(boolean isDrawerActive) {
        EstateCategoriesFragment fragment = EstateCategoriesFragment.newInstance();

        Bundle args = new Bundle();
        args.putBoolean("show_drawer_indicator", isDrawerActive);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackEventToYandex("Недвижимость", "{\"Список категорий\": \"Просмотр\"}");

        // A fresh start gets a new controller. After re-creation savedInstanceState is non-null,
        // so the existing instance is reused if it is still held, along with any result it has.
        mEstateCategoriesController = EstateCategoryController.getInstance(savedInstanceState == null);
    }

    @Override
    public void onDestroy() {
        // Unregister first so the controller stops calling this fragment. Unless the activity is
        // changing configuration, destroy() then clears the shared instance, and the next
        // getInstance builds a new one.
        super.onDestroy();

        mEstateCategoriesController.unregisterObserver(this);
        // A null activity is treated like a final close, so the controller is destroyed in that
        // case too.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            mEstateCategoriesController.destroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_estate, container, false);

        mFlipper = v.findViewById(R.id.viewFlipper);
        mErrorRequestText = v.findViewById(R.id.error_text);

        mRetryRequestButton = v.findViewById(R.id.retry_button);

        // Retry simply issues the request again; the observer callbacks then update the flipper.
        mRetryRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEstateCategoriesController.getEstateCategories();
            }
        });

        mCategoriesList = v.findViewById(R.id.estatesCategories);
        mLayoutManager = new LinearLayoutManager(getContext());
        mCategoriesList.setLayoutManager(mLayoutManager);
        mCategoriesList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment is registered before the request below is issued, so it is already an
        // observer when the controller reports on that request.
        mEstateCategoriesController.registerObserver(this);

        // A null result means nothing has been loaded yet. Otherwise the held list is shown at
        // once, without a new request.
        if (mEstateCategoriesController.getResult() == null) {
            mEstateCategoriesController.getEstateCategories();
        } else {
            onSucceeded(mEstateCategoriesController);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStarted(BaseController controller) {
        // Callbacks can arrive while the fragment is not attached, and the views are then left
        // alone.
        if (!isAdded()) return;

        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSucceeded(BaseController controller) {
        if (!isAdded()) return;

        // The cast assumes the controller result is an ArrayList of EstateCategory.
        ArrayList<EstateCategory> categories = (ArrayList<EstateCategory>) controller.getResult();
        if (categories != null) {
            // Each success builds a new adapter, so expansion state from an earlier list is not
            // carried over.
            mCategoriesAdapter = new EstateCategoriesAdapter(getContext(), categories);
            mCategoriesAdapter.setMode(RecyclerExpandableAdapter.MODE_NORMAL);
            mCategoriesList.setAdapter(mCategoriesAdapter);
            mFlipper.setDisplayedChild(CONTENT_LAYOUT);
        } else {
            mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded()) return;

        mErrorRequestText.setText(controller.getErrorMessage());
        mFlipper.setDisplayedChild(ERROR_LAYOUT);
    }

    /**
     * Expandable adapter whose flat list holds each category header followed directly by its
     * subcategory rows; positions index into visibleItems from the base class.
     */
    class EstateCategoriesAdapter extends RecyclerExpandableAdapter<EstateCategoriesAdapter.Item> {
        private final List<Item> mItems = new ArrayList<>();

        public EstateCategoriesAdapter(Context context, ArrayList<EstateCategory> categories) {
            super(context);
            prepareItems(categories);
        }

        // View type 1000 marks a category row, 1001 a subcategory row
        private void prepareItems(ArrayList<EstateCategory> categories) {
            // Each category's getSubCategories() must be non-null, since isEmpty is called on it
            // directly. For example, category A with subs a1 and a2, plus B with none, gives the
            // flat order A, a1, a2, B.
            for (EstateCategory category : categories) {
                EstateCategoriesAdapter.Item categoryItem = new Item(ListItem.HEADER, category.getName(), null, !category.getSubCategories().isEmpty());
                mItems.add(categoryItem);

                if (!category.getSubCategories().isEmpty()) {
                    for (EstateSubCategory subCategory : category.getSubCategories()) {
                        // Child rows carry the subcategory filters, the counts and a link to their
                        // header, which the click handler reads for analytics.
                        EstateCategoriesAdapter.Item subCategoryItem = new Item(ListItem.CHILD, subCategory.getName(), subCategory.getFilters(), false);
                        subCategoryItem.setCount(subCategory.getCount());
                        subCategoryItem.setNewCount(subCategory.getNewCount());
                        subCategoryItem.setParent(categoryItem);
                        mItems.add(subCategoryItem);
                    }
                }

            }
            // setItems hands the whole flat list to the base adapter once all rows are added.
            setItems(mItems);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than HEADER is rendered as a child row.
            if (viewType != ListItem.HEADER) {
                return new ChildItemHolder(inflate(R.layout.item_estate_child, parent));
            }
            return new GroupItemHolder(inflate(R.layout.item_estate_group, parent));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
            if (getItemViewType(flatPosition) != ListItem.HEADER) {
                ((ChildItemHolder) holder).bind(flatPosition);
            } else {
                ((GroupItemHolder) holder).bind(flatPosition);
            }
        }

        /**
         * Row model: text and filters are fixed at creation, while counts and parent are set
         * afterwards and only for child rows.
         */
        public class Item extends RecyclerExpandableAdapter.ListItem {
            private final String mText;
            private final ArrayList<SearchFilter> mSearchFilters;
            private final boolean mContainSubs;

            private int mCount;
            private int mNewCount;
            private Item mParent;

            public Item(int type, String text, ArrayList<SearchFilter> searchFilters, boolean hasSub) {
                super(type);

                mText = text;
                mSearchFilters = searchFilters;
                mContainSubs = hasSub;
            }

            public String getText() {
                return mText;
            }

            public ArrayList<SearchFilter> getKeyValue() {
                return mSearchFilters;
            }

            public boolean isContainSubs() {
                return mContainSubs;
            }

            public int getNewCount() {
                return mNewCount;
            }

            public void setNewCount(int mNewCount) {
                this.mNewCount = mNewCount;
            }

            public int getCount() {
                return mCount;
            }

            public void setCount(int mCount) {
                this.mCount = mCount;
            }

            public Item getParent() {
                return mParent;
            }

            public void setParent(Item parent) {
                mParent = parent;
            }
        }

        /**
         * Header row, where the arrow and bold text show whether the group is expanded.
         */
        public class GroupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView groupIndicator;
            TextView groupName;

            public GroupItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                groupIndicator = itemView.findViewById(R.id.group_indicator);
                groupName = itemView.findViewById(R.id.partName);
            }

            public void bind (int flatPosition) {
                // Groups without subcategories set the arrow INVISIBLE rather than GONE, so the
                // row keeps the arrow's space.
                if (visibleItems.get(flatPosition).isContainSubs()) {
                    groupIndicator.setVisibility(View.VISIBLE);
                    // Rotation 90 marks an expanded group and 0 a collapsed one whenever the row
                    // is bound or bound again.
                    groupIndicator.setRotation(isExpanded(flatPosition) ? 90 : 0);
                } else {
                    groupIndicator.setVisibility(View.INVISIBLE);
                }

                groupName.setText(visibleItems.get(flatPosition).getText());
                groupName.setTypeface(isExpanded(flatPosition) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            @Override
            public void onClick(View v) {
                // The position is read from the layout at click time, because flat indexes shift
                // as groups expand and collapse.
                int position = mCategoriesList.getChildLayoutPosition(v);
                if (visibleItems.get(position).isContainSubs()) {
                    // The returned flag is taken as the new open state and sets the arrow and
                    // typeface directly, without rebinding the row.
                    boolean arrowOpened = toggleExpandedItems(position, false);
                    if (arrowOpened) {
                        RecyclerExpandableAdapter.openArrow(groupIndicator);
                        groupName.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        RecyclerExpandableAdapter.closeArrow(groupIndicator);
                        groupName.setTypeface(Typeface.DEFAULT);
                    }
                }
            }
        }

        public class ChildItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView name;
            TextView newCount;

            public ChildItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                name = itemView.findViewById(R.id.subPartName);
                newCount = itemView.findViewById(R.id.newCount);
            }

            public void bind (int flatPosition) {

                // Shows the name and the total, e.g. Flats with a count of 12 appears as Flats
                // (12).
                this.name.setText(String.format("%s (%s)", visibleItems.get(flatPosition).getText(), visibleItems.get(flatPosition).getCount()));
                // A newCount of 3 shows +3, while zero hides the view with GONE so it takes no
                // space.
                if (visibleItems.get(flatPosition).getNewCount() != 0) {
                    this.newCount.setText(" +" + visibleItems.get(flatPosition).getNewCount());
                    this.newCount.findViewById(R.id.newCount).setVisibility(View.VISIBLE);
                }
                else
                {
                    this.newCount.findViewById(R.id.newCount).setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                int position = mCategoriesList.getChildLayoutPosition(v);

                Item categoryData = visibleItems.get(position);

                // mContext comes from the base adapter; the started list receives the subcategory
                // filters with is_search_result set to true.
                Intent i = new Intent(mContext, EstateListActivity.class);
                i.putExtra("filters", categoryData.getKeyValue());
                i.putExtra("is_search_result", true);
                getContext().startActivity(i);

                // prepareItems sets getParent() for every child row, so the parent name is
                // available here.
                Analytics.trackEventToYandex("Недвижимость",
                        String.format("{\"Список категорий\": " +
                                        "{\"Выбор категории\":" +
                                        "{\"%s\":\"%s\"}}}",
                                categoryData.getParent().getText(), categoryData.getText()));
            }
        }
    }
}
