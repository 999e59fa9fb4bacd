/*
 * Shows market categories as a drill-down list, loading each level through the shared
 * MarketCategoryController and switching a ViewFlipper between wait, content and error screens.
 * Two parallel lists record the path and title of each level visited. Tapping a non-leaf category
 * pushes a level and requests it, while back or up pops one and reloads the parent. A category
 * with its own URL opens a view intent, and a leaf opens MarketListActivity. The lists survive
 * recreation through the saved-instance bundle, and results are applied only while the fragment is
 * added.
 */
package sakh.com.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.recyclers.RecyclerDividerItemDecoration;

public class MarketCategoriesPageFragment extends BaseFragment implements DataLoadListener,
        BaseActivity.BackPressListener, BaseActivity.UpPressListener {


    private static final String TAG = "MARKET_CATEGORIES";

    /**
     * These are the indices passed to setDisplayedChild, so each one must match its child's
     * position in the flipper.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;

    /**
     * onSaveInstanceState stores the navigation state under these keys, and onActivityCreated
     * reads it back.
     */
    private static final String CATEGORY_HISTORY_NAMES = "category_history_names";
    private static final String CATEGORY_HISTORY_URLS = "category_history_array";
    private static final String CATEGORY_NAME = "category_name";
    private static final String CATEGORY_URL = "category_url";

    /**
     * This argument key holds the starting category id. On first creation the history is empty, so
     * isMain() is true and createUrl ignores the id and starts at the root.
     */
    private static final String CATEGORY_ID = "category_id";


    /**
     * On first creation a fresh controller is taken. After recreation the existing static instance
     * is reused.
     */
    private MarketCategoryController mMarketCategoryModel;

    private RecyclerView mCategoryList;
    private CategoryListAdapter mCategoryAdapter;

    private TextView mCategory;

    /**
     * This is the title of the level on screen, and it is null for the root on first creation.
     */
    private String mCategoryName, mCategoryId;

    /**
     * The two lists are parallel stacks: entry i of each holds the path and title of the i-th
     * level visited, with the root's empty path at index 0.
     */
    private ArrayList<String> mHistoryUrls = new ArrayList<>();
    private ArrayList<String> mHistoryNames = new ArrayList<>();

    private ViewFlipper mFlipper;

    /**
     * This is the path of the current level, which the controller formats into /market/%s.
     */
    private String mUrl;


    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    private LinearLayout mCategoryNameLayout;

    private Context mContext;


    /**
     * The argument bundle is empty but not null, so getArguments() in onActivityCreated can be
     * read without a null check.
     */
    public static MarketCategoriesPageFragment newInstance() {
        MarketCategoriesPageFragment fragment = new MarketCategoriesPageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        // forceNew is true only when there is no saved state, so a configuration change keeps the
        // existing controller.
        mMarketCategoryModel = MarketCategoryController.getInstance(savedInstanceState == null);
    }

    /**
     * Sets mUrl to the empty root path or to /category/<id>, then pushes it together with the
     * current mCategoryName, so the name must be set first. For example, id 12 gives mUrl
     * "/category/12".
     */
    private void createUrl(final boolean isRoot, final String category) {

        mUrl = isRoot ? "" : "/category/" + category;
        mHistoryUrls.add(mUrl);
        mHistoryNames.add(mCategoryName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The path and both history lists are saved so that back navigation still works after
        // recreation.
        outState.putString(CATEGORY_URL, mUrl);
        outState.putStringArrayList(CATEGORY_HISTORY_URLS, mHistoryUrls);
        outState.putStringArrayList(CATEGORY_HISTORY_NAMES, mHistoryNames);
        outState.putString(CATEGORY_NAME, mCategoryName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment registers before the request below so that the request's result reaches it.
        mMarketCategoryModel.registerObserver(this);

        if (savedInstanceState == null) {

            mCategoryId = getArguments().getString(CATEGORY_ID);
            createUrl(isMain(), mCategoryId);

        } else {
            mHistoryUrls = savedInstanceState.getStringArrayList(CATEGORY_HISTORY_URLS);
            mHistoryNames = savedInstanceState.getStringArrayList(CATEGORY_HISTORY_NAMES);
            mCategoryName = savedInstanceState.getString(CATEGORY_NAME);
            // If the key is missing, mUrl keeps its current value.
            mUrl = savedInstanceState.getString(CATEGORY_URL, mUrl);
        }

        // Requests the current level, which is the root, the starting category, or the restored
        // path.
        mMarketCategoryModel.getMarketCategories(mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_categories, container, false);

        mCategoryList = (RecyclerView) view.findViewById(R.id.category_List);
        mCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        mCategoryList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));

        mCategoryNameLayout = (LinearLayout) view.findViewById(R.id.layout_categoryTitle);

        mFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mCategory = (TextView) view.findViewById(R.id.category_groupTitle);

        mErrorRequestText = (TextView) view.findViewById(R.id.error_text);
        mRetryRequestButton = (Button) view.findViewById(R.id.retry_button);
        // Retry shows the wait screen and repeats the request for the same path.
        mRetryRequestButton.setOnClickListener(v -> {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            mMarketCategoryModel.getMarketCategories(mUrl);
        });

        return view;
    }

    /**
     * The host must be a BaseActivity, since the cast throws otherwise. Registering here routes
     * back and up presses to onBackKeyPressed.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BaseActivity activity = (BaseActivity) context;
        activity.addBackPressListener(this);
        activity.addUpPressListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After callbacks stop, destroy clears the controller's static instance, so the next
        // getInstance builds a new one.
        mMarketCategoryModel.unregisterObserver(this);
        mMarketCategoryModel.destroy();

        ((BaseActivity) getActivity()).removeBackPressListener(this);
        ((BaseActivity) getActivity()).removeUpPressListener(this);
    }

    @Override
    public void onStarted(BaseController controller) {
    }

    @Override
    public boolean onBackKeyPressed() {

        // When only the root is left, returning false lets the activity handle back itself.
        if (mHistoryUrls.size() == 1) {
            return false;
        }
        // The second-to-last entries become the current level, and then the last entries are
        // dropped. For example, history ["", "/category/5"] becomes [""], and mUrl "" reloads the
        // root.
        mCategoryName = mHistoryNames.get(mHistoryNames.size() - 2);
        mUrl = mHistoryUrls.get(mHistoryUrls.size() - 2);
        mHistoryNames.remove(mHistoryNames.size() - 1);
        mHistoryUrls.remove(mHistoryUrls.size() - 1);

        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        mMarketCategoryModel.getMarketCategories(mUrl);

        return true;
    }

    @Override
    public boolean onUpKeyPressed() {
        return onBackKeyPressed();
    }

    /**
     * Returns true while at most one level is recorded, that is, at the root or before createUrl
     * has run.
     */
    private boolean isMain() {
        return mHistoryUrls.size() <= 1;
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (isAdded()) {
            MarketCategories marketCategories = (MarketCategories) controller.getResult();

            // A null result or an empty list shows the error screen with a fixed message.
            if (marketCategories != null && marketCategories.getMarketCategoryList() != null && marketCategories.getMarketCategoryList().size() > 0) {
                mCategoryAdapter = new CategoryListAdapter(marketCategories.getMarketCategoryList());

                // The title bar is hidden at the root, and below the root it shows the name of the
                // current category.
                mCategoryNameLayout.setVisibility(isMain() ? View.GONE : View.VISIBLE);
                mCategory.setText(mCategoryName);
                mCategoryList.setAdapter(mCategoryAdapter);

                mFlipper.setDisplayedChild(CONTENT_LAYOUT);

            } else {
                mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
                mFlipper.setDisplayedChild(ERROR_LAYOUT);
            }
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (isAdded()) {
            // On a failed request, the error screen shows the message supplied by the controller.
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        }
    }

    /**
     * Binds the categories of one level, and a new adapter is built for each successful result.
     */
    private class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryItemHolder> {

        private final ArrayList<MarketCategory> mCategories;

        public CategoryListAdapter(ArrayList<MarketCategory> categories) {
            mCategories = categories;
        }

        @Override
        public CategoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_category, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return mCategories.size();
        }

        class CategoryItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView categoryName;
            TextView categoryCount;
            TextView categoryNewCount;

            public CategoryItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                categoryName = (TextView) itemView.findViewById(R.id.adsCategory_title);
                categoryCount = (TextView) itemView.findViewById(R.id.listDescription);
                categoryNewCount = (TextView) itemView.findViewById(R.id.adsNewCount);
            }

            public void bind(int position) {
                MarketCategory category =  mCategories.get(position);

                categoryName.setText(category.getName());
                // Highlighted categories are drawn in orange, and the rest use the default text
                // color.
                categoryName.setTextColor(category.getIsHighlighted() ?
                        ContextCompat.getColor(getContext(), R.color.orange) :
                        ContextCompat.getColor(getContext(), R.color.default_text_color));

                // The ad count is shown only when positive, for example 7 gives " (7)".
                if (category.getAdsCount() > 0) {
                    categoryCount.setVisibility(View.VISIBLE);
                    categoryCount.setText(" (" + category.getAdsCount() + ")");
                } else {
                    categoryCount.setVisibility(View.GONE);
                }

                // The new-ads count is shown whenever it is nonzero, for example 3 gives " +3".
                if (category.getAdsNewCount() != 0) {

                    categoryNewCount.setVisibility(View.VISIBLE);
                    categoryNewCount.setText(" +" + category.getAdsNewCount());

                } else {
                    categoryNewCount.setVisibility(View.GONE);
                }

                // Root items get a left arrow icon. Deeper items instead get left padding equal to
                // the title's padding plus its drawable padding plus its left drawable's width,
                // which requires mCategory to have a left compound drawable.
                if (isMain()) {
                    Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_arrow_gray_right);
                    categoryName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    categoryName.setCompoundDrawablePadding(15);
                } else {
                    categoryName.setPadding(mCategory.getPaddingLeft()
                                    + mCategory.getCompoundDrawablePadding()
                                    + mCategory.getCompoundDrawables()[0].getIntrinsicWidth(),
                            0, 0, 0);
                }
            }

            @Override
            public void onClick(View v) {
                // The clicked view's layout position indexes into this level's list.
                int position = mCategoryList.getChildLayoutPosition(v);
                MarketCategory category = mCategories.get(position);

                // A category with its own URL opens it through a view intent. Otherwise a non-leaf
                // drills down and a leaf opens the ad list.
                if (!TextUtils.isEmpty(category.getUrl())) {
                    Intent browseIntent = new Intent("android.intent.action.VIEW");
                    browseIntent.setData(Uri.parse(category.getUrl()));
                    startActivity(browseIntent);
                } else if (category.isLeaf() != true) {
                    // The name is set before createUrl so that it is pushed together with the new
                    // path.
                    mCategoryName = category.getName();
                    mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                    createUrl(false, category.getId());
                    mMarketCategoryModel.getMarketCategories(mUrl);
                } else {

                    // The ad list gets the category id as its list URL and is marked as not a
                    // search result.
                    Intent intent = new Intent(mContext, MarketListActivity.class);
                    intent.putExtra("market_list_url", category.getId());
                    intent.putExtra("is_search_result", false);
                    getActivity().startActivity(intent);

                    Analytics.trackEventToYandex("Объявления", "{\"Каталог\": \"Выбор категории\"}");

                }
            }
        }
    }
}
