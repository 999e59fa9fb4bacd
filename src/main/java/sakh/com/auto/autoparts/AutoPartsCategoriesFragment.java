/*
 * Shows the auto-parts catalog as a drillable list of categories. Two parallel stacks hold the URL
 * and title of each level visited; clicks on a category push onto them, and back or up pops them.
 * Each change of level resets the ViewFlipper to its waiting child and asks the shared controller
 * to load mUrl. The DataLoadListener callbacks then show either the list or the error child. The
 * options menu opens the related market screens, and it starts the account flow first where an
 * account is required.
 */
package sakh.com.auto.autoparts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.addform_new.BaseAddFormActivity;
import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.market.MarketCategories;
import sakh.com.market.MarketCategory;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.market.MarketListActivity;
import sakh.com.market.addform.MarketAddFormActivity;
import sakh.com.market.notifications.NotificationsPreferencesActivity;
import sakh.com.market.sellers.MarketSellersListActivity;
import sakh.com.recyclers.RecyclerDividerItemDecoration;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;

/**
 * Фрагмент отображает список разделов каталога
 */
public class AutoPartsCategoriesFragment extends BaseFragment implements DataLoadListener,
        BaseActivity.BackPressListener, BaseActivity.UpPressListener {
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_URL = "category_url";
    private static final String CATEGORY_HISTORY_URLS = "category_history_array";
    private static final String CATEGORY_HISTORY_NAMES = "category_history_names";
    private static final String CATEGORY_NAME = "category_name";
    /**
     * These are child indices of the ViewFlipper, so they must match the order of its children in
     * the layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int ERROR_LAYOUT = 2;
    private AutoPartsCategoriesController mAutoPartsCategoriesController;
    private ViewFlipper mFlipper;
    private RecyclerView mCategoryList;
    private TextView mCategory;
    private Button mRetryRequestButton;
    private TextView mErrorRequestText;
    private LinearLayout mCategoryNameLayout;
    private CategoryListAdapter mCategoryAdapter;
    private Context mContext;
    private String mCategoryId;
    private String mCategoryName;
    /**
     * mHistoryUrls and mHistoryNames stay the same length. The last entry is the level on screen
     * and the first entry is the root, whose URL is "".
     */
    private ArrayList<String> mHistoryUrls = new ArrayList<>();
    private ArrayList<String> mHistoryNames = new ArrayList<>();
    /**
     * Relative path of the level currently shown or being loaded; it is passed to
     * getPartsCategories.
     */
    private String mUrl;
    private Toolbar mToolbar;

    /**
     * The Bundle is empty, so getArguments is non-null but CATEGORY_ID reads as null, and the
     * first load is always the root.
     */
    public static AutoPartsCategoriesFragment newInstance() {
        AutoPartsCategoriesFragment fragment = new AutoPartsCategoriesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A fresh start gets a new controller. A recreation reuses the existing singleton, which
        // onDestroy clears when the fragment is destroyed.
        mAutoPartsCategoriesController = AutoPartsCategoriesController.getInstance(savedInstanceState == null);
    }

    /**
     * Only the navigation state is saved. The category list is not saved; it is fetched again in
     * onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CATEGORY_URL, mUrl);
        outState.putStringArrayList(CATEGORY_HISTORY_URLS, mHistoryUrls);
        outState.putStringArrayList(CATEGORY_HISTORY_NAMES, mHistoryNames);
        outState.putString(CATEGORY_NAME, mCategoryName);
    }

    /**
     * This relies on onCreateView having already run, because it needs mToolbar and the views that
     * the load callbacks update.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setToolbar(mToolbar);
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.auto_market_section);
        ((BaseActivity) getActivity()).getDrawerToggle().setDrawerIndicatorEnabled(true);

        // The observer is registered before the request, so the result callback reaches this
        // fragment.
        mAutoPartsCategoriesController.registerObserver(this);
        if (savedInstanceState == null) {
            mCategoryId = getArguments().getString(CATEGORY_ID);
            // The history is still empty here, so isMain is true: the root URL "" is pushed with a
            // null name.
            createUrl(isMain(), mCategoryId);
        } else {
            mHistoryUrls = savedInstanceState.getStringArrayList(CATEGORY_HISTORY_URLS);
            mHistoryNames = savedInstanceState.getStringArrayList(CATEGORY_HISTORY_NAMES);
            mCategoryName = savedInstanceState.getString(CATEGORY_NAME);
            // The current mUrl is kept as the default only if the key is missing from the saved
            // state.
            mUrl = savedInstanceState.getString(CATEGORY_URL, mUrl);
        }
        // The request runs on both paths, so after recreation the level that was on screen is
        // loaded again.
        mAutoPartsCategoriesController.getPartsCategories(mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_autoparts_categories, container, false);

        mToolbar = root.findViewById(R.id.toolbar);

        mCategoryList = root.findViewById(R.id.category_List);
        mCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        mCategoryList.addItemDecoration(new RecyclerDividerItemDecoration(getContext()));

        mCategoryNameLayout = root.findViewById(R.id.layout_categoryTitle);


        mFlipper = root.findViewById(R.id.flipper);
        mCategory = root.findViewById(R.id.category_groupTitle);

        mErrorRequestText = root.findViewById(R.id.error_text);
        mRetryRequestButton = root.findViewById(R.id.retry_button);

        // Retry keeps the history unchanged and repeats the request for the current mUrl.
        mRetryRequestButton.setOnClickListener(view -> {
            mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
            mAutoPartsCategoriesController.getPartsCategories(mUrl);
        });
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * The host activity must be a MainActivity, because the context is cast to it to register for
     * back and up events.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) context).addBackPressListener(this);
        ((MainActivity) context).addUpPressListener(this);
    }

    /**
     * destroy clears the controller singleton, so a later fragment starts with a new controller.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAutoPartsCategoriesController.unregisterObserver(this);
        mAutoPartsCategoriesController.destroy();
        ((MainActivity) getActivity()).removeBackPressListener(this);
        ((MainActivity) getActivity()).removeUpPressListener(this);
    }

    /**
     * Results other than RESULT_OK are ignored. A new ad opens its details using the returned
     * "sale_id". A search opens the list with the returned filters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case BaseAddFormActivity.REQUEST_ADD_FORM:
                    final Intent marketDetailsIntent = new Intent(getActivity(), MarketDetailsActivity.class);
                    marketDetailsIntent.putExtra("ads_id", data.getStringExtra
                            ("sale_id"));
                    startActivity(marketDetailsIntent);
                    break;
                case SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG:
                    final Intent intent = new Intent(getActivity(), MarketListActivity.class);
                    intent.putParcelableArrayListExtra("filters", data.getParcelableArrayListExtra("filters"));
                    intent.putExtra("is_search_result", true);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.market_menu, menu);

        // Own ads and favorites are hidden when no account exists.
        menu.findItem(R.id.my_ads).setVisible(SakhApp.isAccountExists());
        menu.findItem(R.id.favorites).setVisible(SakhApp.isAccountExists());

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The super result is returned for every item, including the ones handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_ad:
                // Without an account, only the account flow starts and the form does not open
                // afterwards; the analytics event is sent on both branches.
                if (SakhApp.isAccountExists()) {
                    startActivityForResult(new Intent(getActivity(), MarketAddFormActivity.class).putExtra
                            ("title_activity", "Добавление объявления")
                            .putExtra("form_url", MarketAddFormActivity.MARKET_ADD_FORM_URL), BaseAddFormActivity.REQUEST_ADD_FORM);
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                }
                Analytics.trackEventToYandex("Автобарахолка", "{\"Главная\": {\"Нажата кнопка\":\"Добавить объявление\"}}");

                break;
            case R.id.favorites:
                final Intent favoritesIntent = new Intent(getContext(), MarketListActivity.class);
                favoritesIntent.putExtra("favorites_ads", true);
                getActivity().startActivity(favoritesIntent);
                Analytics.trackEventToYandex("Автобарахолка", "{\"Главная\": {\"Нажата кнопка\":\"Избранное\"}}");

                break;
            case R.id.my_ads:
                final Intent myAdsIntent = new Intent(getContext(), MarketListActivity.class);
                myAdsIntent.putExtra("is_my_ads", true);
                getActivity().startActivity(myAdsIntent);
                Analytics.trackEventToYandex("Автобарахолка", "{\"Главная\": {\"Нажата кнопка\":\"Мои объявления\"}}");

                break;
            case R.id.notifications:
                // Here and in the two subscription cases, the screen opens after a successful
                // sign-in through the listener; onFailed does nothing.
                if (SakhApp.isAccountExists()) {
                    startActivity(new Intent(getContext(), NotificationsPreferencesActivity.class));
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            startActivity(new Intent(getContext(), NotificationsPreferencesActivity.class));
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
                break;
            case R.id.search:
                startActivityForResult(new Intent(getActivity(), SearchFormActivity.class)
                        .putExtra("search_form_url", SearchFormActivity.AUTO_PARTS_SEARCH_FORM_URL), SearchFormActivity.REQUEST_FOR_SEARCH_DIALOG);
                Analytics.trackEventToYandex("Автобарахолка", "{\"Главная\": {\"Нажата кнопка\":\"Поиск\"}}");

                break;
            case R.id.subscribes_on_ads:
                if (SakhApp.isAccountExists()) {
                    onSubscribeToAds();
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            onSubscribeToAds();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
                break;
            case R.id.subscribes_on_sellers:
                if (SakhApp.isAccountExists()) {
                    onSubscribeToSellers();
                } else {
                    ((BaseActivity) getActivity()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS", new BaseActivity.AddAccountResultListener() {
                        @Override
                        public void onSuccess() {
                            onSubscribeToSellers();
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSubscribeToSellers() {
        Analytics.trackEventToYandex("Автобарахолка", "{\"Главная\": {\"Нажата кнопка\":\"Подписки на продавцов\"}}");
        startActivity(new Intent(getContext(), MarketSellersListActivity.class));
    }

    private void onSubscribeToAds() {
        Analytics.trackEventToYandex("Автобарахолка", "{\"Главная\": {\"Нажата кнопка\":\"Подписки на объявления\"}}");
        Intent intent = new Intent(getActivity(), SubscribesActivity.class);
        intent.putExtra("subscribes_section", "market");
        intent.putExtra("title_activity", "Подписки: Объявления");
        startActivity(intent);
    }

    /**
     * Returning false at the root leaves back handling to the activity. The second-to-last entries
     * are read before the last ones are removed. For example, URLs ["", "/category/5",
     * "/category/9"] give mUrl "/category/5", and the stack becomes ["", "/category/5"].
     */
    @Override
    public boolean onBackKeyPressed() {
        if (mHistoryUrls.size() == 1) {
            return false;
        }
        mCategoryName = mHistoryNames.get(mHistoryNames.size() - 2);
        mUrl = mHistoryUrls.get(mHistoryUrls.size() - 2);
        mHistoryNames.remove(mHistoryNames.size() - 1);
        mHistoryUrls.remove(mHistoryUrls.size() - 1);
        mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        mAutoPartsCategoriesController.getPartsCategories(mUrl);
        return true;
    }

    @Override
    public boolean onUpKeyPressed() {
        // Up behaves like back, so it also climbs one catalog level.
        return onBackKeyPressed();
    }

    /**
     * The entry pushes mUrl together with the current mCategoryName, so callers set the name
     * first. For example, id "42" gives "/category/42".
     */
    private void createUrl(boolean isMain, String id) {
        mUrl = (isMain) ? "" : "/category/" + id;
        mHistoryUrls.add(mUrl);
        mHistoryNames.add(mCategoryName);
    }

    /**
     * The history is pushed before the response arrives, so by onSucceeded this already reflects
     * the level being shown.
     */
    private boolean isMain() {
        return mHistoryUrls.size() <= 1;
    }

    @Override
    public void onStarted(BaseController controller) {

    }

    /**
     * The isAdded check stops the views from being touched after a late callback. A null or empty
     * category list is shown as an error with a fixed message, not as an empty list.
     */
    @Override
    public void onSucceeded(BaseController controller) {
        if (!isAdded()) return;
        final MarketCategories result = (MarketCategories) controller.getResult();
        if (result == null || result.getMarketCategoryList() == null || result.getMarketCategoryList().size() <= 0) {
            mErrorRequestText.setText("Не удалось получить данные. Повторите запрос позже.");
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
            return;
        }
        // A new adapter is built for every level, replacing the previous list.
        mCategoryAdapter = new CategoryListAdapter(result.getMarketCategoryList());
        // The category title header is hidden at the root, because the root entry has no name.
        mCategoryNameLayout.setVisibility((isMain()) ? View.GONE : View.VISIBLE);
        mCategory.setText(mCategoryName);
        mCategoryList.setAdapter(mCategoryAdapter);
        mFlipper.setDisplayedChild(CONTENT_LAYOUT);
    }

    @Override
    public void onFailed(BaseController controller) {
        // The error text comes from the controller, and the retry button repeats the same request.
        if (!isAdded()) return;
        mErrorRequestText.setText(controller.getErrorMessage());
        mFlipper.setDisplayedChild(ERROR_LAYOUT);
    }

    private class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryItemHolder> {

        private final ArrayList<MarketCategory> mCategories;

        public CategoryListAdapter(ArrayList<MarketCategory> categories) {
            this.mCategories = categories;
        }

        @Override
        public sakh.com.auto.autoparts.AutoPartsCategoriesFragment.CategoryListAdapter.CategoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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

            public CategoryItemHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                categoryName = view.findViewById(R.id.adsCategory_title);
                categoryCount = view.findViewById(R.id.listDescription);
                categoryNewCount = view.findViewById(R.id.adsNewCount);
            }

            /**
             * A highlighted category is coloured orange. The total is shown only when it is
             * positive, for example 7 gives " (7)". The new count is shown whenever it is nonzero,
             * for example 3 gives " +3".
             */
            public void bind(int pos) {
                final MarketCategory category = mCategories.get(pos);
                categoryName.setText(category.getName());
                categoryName.setTextColor(category.getIsHighlighted() ? ContextCompat.getColor(getContext(), R.color.orange) : ContextCompat.getColor(getContext(), R.color.default_text_color));
                if (category.getAdsCount() > 0) {
                    categoryCount.setVisibility(View.VISIBLE);
                    categoryCount.setText(" (" + category.getAdsCount() + ")");
                } else
                    categoryCount.setVisibility(View.GONE);

                if (category.getAdsNewCount() == 0)
                    categoryNewCount.setVisibility(View.GONE);
                else {
                    categoryNewCount.setVisibility(View.VISIBLE);
                    categoryNewCount.setText(" +" + category.getAdsNewCount());
                }

                // Root items get a right-arrow icon. Deeper items are indented by the header's
                // left padding plus its drawable padding and the width of its left drawable, which
                // lines them up with the header text. This relies on the header having a left
                // compound drawable.
                if (isMain()) {
                    categoryName.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_arrow_gray_right), null, null, null);
                    categoryName.setCompoundDrawablePadding(15);
                } else
                    categoryName.setPadding(mCategory.getPaddingLeft() + mCategory.getCompoundDrawablePadding() + mCategory.getCompoundDrawables()[0].getIntrinsicWidth(), 0, 0, 0);
            }

            @Override
            public void onClick(View view) {
                // The adapter position comes from the clicked view's layout position in the list.
                final int pos = mCategoryList.getChildLayoutPosition(view);
                final MarketCategory category = mCategories.get(pos);
                // A category with its own URL opens externally through ACTION_VIEW. A non-leaf
                // category drills down one level. A leaf opens the market list with the category
                // id passed as "market_list_url".
                if (!TextUtils.isEmpty(category.getUrl())) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(category.getUrl()));
                    startActivity(intent);
                } else if (!category.isLeaf()) {
                    // The name is set before createUrl, because createUrl pushes mCategoryName
                    // onto the name stack.
                    mCategoryName = category.getName();
                    mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
                    createUrl(false, category.getId());
                    mAutoPartsCategoriesController.getPartsCategories(mUrl);
                } else {
                    final Intent intent = new Intent(mContext, MarketListActivity.class);
                    intent.putExtra("market_list_url", category.getId());
                    intent.putExtra("is_search_result", false);
                    getActivity().startActivity(intent);
                    Analytics.trackEventToYandex("Автобарахолка", "{\"Каталог\": \"Выбор категории\"}");
                }
            }
        }

    }
}
