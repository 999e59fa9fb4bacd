/*
 * Shows a seller's examples as a paged, pull-to-refresh list whose screen state (wait, content,
 * empty, error) is switched on a ViewFlipper. The fragment registers with the shared
 * ExamplesListController and asks it for pages; the controller reports back through onStarted,
 * onSucceeded and onFailed, which update the flipper, the refresh spinner and the adapter's
 * loading or error footers. A scroll listener asks for the next page when the last row becomes
 * visible, stopping once the loaded count reaches the total the server reported. Each row binds
 * title, a collapsible HTML description, a price and a swipeable image pager.
 */
package sakh.com.market.sellers.business.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseController;
import sakh.com.main.BaseFragment;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.market.sellers.business.controllers.ExamplesListController;
import sakh.com.market.sellers.business.models.ExamplesListItems;
import sakh.com.market.sellers.business.models.ItemExample;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;

public class ExamplesListFragment extends BaseFragment implements DataLoadListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key for the profile id; every request reads it back from the arguments.
     */
    private static final String PROFILE_ID = "profile_id";

    /**
     * Indices into the flipper's children, so they must keep the order of those children in the
     * layout.
     */
    private static final int PLEASE_WAIT_LAYOUT = 0;
    private static final int CONTENT_LAYOUT = 1;
    private static final int EMPTY_LAYOUT = 2;
    private static final int ERROR_LAYOUT = 3;

    private RecyclerView mExamplesList;
    private ExamplesListAdapter mExamplesListAdapter;

    private ExamplesListController mExamplesListController;
    /**
     * Total reported by the last non-empty result; it stays 0 until the first success, so the
     * scroll listener cannot ask for more before then.
     */
    private int mExamplesMaxItemsCount = 0;

    private ViewFlipper mFlipper;

    private SwipeRefreshLayout mSwipeToRefresh = null;

    private TextView mErrorRequestText;
    private Button mRetryRequestButton;

    /**
     * A null profile id is stored as is and passed on to every controller request.
     */
    public static ExamplesListFragment newInstance(@Nullable String profileId){
        ExamplesListFragment fragment = new ExamplesListFragment();

        Bundle args = new Bundle();
        args.putString(PROFILE_ID, profileId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before the view exists, lets the first request's callbacks reach this
        // fragment.
        mExamplesListController = ExamplesListController.getInstance();
        mExamplesListController.registerObserver(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mExamplesListController.unregisterObserver(this);
        // The observer is removed before the controller is destroyed, so teardown does not call
        // back into this fragment.
        mExamplesListController.destroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_business_examples, container, false);

        mFlipper = view.findViewById(R.id.flipper);

        mSwipeToRefresh = view.findViewById(R.id.refresh);
        mSwipeToRefresh.setColorSchemeResources(R.color.orange, R.color.orange_dark);
        mSwipeToRefresh.setOnRefreshListener(this);

        mErrorRequestText = view.findViewById(R.id.error_text);
        mRetryRequestButton = view.findViewById(R.id.retry_button);
        // Retry goes through the same path as pull-to-refresh, so the list is cleared and reloaded
        // from the start.
        mRetryRequestButton.setOnClickListener(v -> {
            onRefresh();
        });

        mExamplesList = view.findViewById(R.id.examples_items_list);
        mExamplesList.setLayoutManager(new LinearLayoutManager(getContext()));

        mExamplesList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = linearLayoutManager.getItemCount();
                int lastVisible = linearLayoutManager.findLastVisibleItemPosition();

                // Asks for the next page only when no request is running, the last row is visible,
                // and no error footer is shown. For example, with 30 rows loaded and a total of
                // 45, it requests with 30 as the second argument; at 45 of 45 it stops.
                if (!mExamplesListController.isWorking() && lastVisible == itemCount - 1) {
                    if (!mExamplesListAdapter.hasFooterError()) {
                        if (mExamplesListAdapter.getItemTypeCount() < mExamplesMaxItemsCount) {
                            mExamplesListController.getExamples(getArguments().getString(PROFILE_ID),
                                    mExamplesListAdapter.getItemTypeCount(), 31);

                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created only here, after onCreateView, which is why onStarted allows for
        // a null adapter.
        mExamplesListAdapter = new ExamplesListAdapter(getContext());
        mExamplesList.setAdapter(mExamplesListAdapter);

        // First load starts at 0; later pages pass the current row count instead.
        mExamplesListController.getExamples(getArguments().getString(PROFILE_ID), 0, 30);
    }

    @Override
    public void onRefresh() {
        // Clearing first makes onStarted see an empty adapter, so it shows the wait layout unless
        // the refresh spinner is already showing.
        mExamplesListAdapter.clear();
        mExamplesListAdapter.notifyDataSetChanged();
        mExamplesList.scrollToPosition(0);

        mExamplesListController.getExamples(getArguments().getString(PROFILE_ID), 0, 30);

    }

    @Override
    public void onStarted(BaseController controller) {
        // With nothing listed yet, progress is a full-screen wait layout; with rows present it is
        // a loading footer at the end of the list.
        if (mExamplesListAdapter == null || mExamplesListAdapter.getItemCount() == 0) {
            if (!mSwipeToRefresh.isRefreshing())
                mFlipper.setDisplayedChild(PLEASE_WAIT_LAYOUT);
        } else {
            mExamplesListAdapter.addFooterLoad();
        }
    }

    @Override
    public void onSucceeded(BaseController controller) {
        // Callbacks can arrive after the fragment is detached, when its views and context must not
        // be touched.
        if (!isAdded()) return;

        ExamplesListItems items = (ExamplesListItems) controller.getResult();
        // A null or empty result switches to the empty layout only when nothing is listed yet.
        if (items != null && items.getItems().size() > 0) {
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
            if (mFlipper.getDisplayedChild() != CONTENT_LAYOUT) mFlipper.setDisplayedChild(CONTENT_LAYOUT);

            // The loading footer added in onStarted is taken away before new rows are added.
            if (mExamplesListAdapter.hasFooterLoad()) mExamplesListAdapter.removeFooterLoad();
            mExamplesListAdapter.addItems(items.getItems());

            mExamplesListAdapter.notifyDataSetChanged();
            // Updated after every non-empty page, so the paging limit follows the latest reported
            // total.
            mExamplesMaxItemsCount = items.getCount();
        } else {
            if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);
            if (mExamplesListAdapter.hasFooterLoad()) mExamplesListAdapter.removeFooterLoad();
            // An empty page after earlier pages keeps the existing rows on screen.
            if (mExamplesListAdapter.getItemCount() == 0) mFlipper.setDisplayedChild(EMPTY_LAYOUT);
        }
    }

    @Override
    public void onFailed(BaseController controller) {
        if (!isAdded()) return;

        if (mSwipeToRefresh.isRefreshing()) mSwipeToRefresh.setRefreshing(false);

        // A failure with nothing listed takes over the screen; with rows present it becomes an
        // error footer that blocks scroll paging until it is removed.
        if (mExamplesListAdapter.getItemCount() == 0) {
            mErrorRequestText.setText(controller.getErrorMessage());
            mFlipper.setDisplayedChild(ERROR_LAYOUT);
        } else {
            mExamplesListAdapter.addFooterError();
        }
    }

    //List Adapter!
    public class ExamplesListAdapter extends RecyclerAdapterWithAdvert {
        /**
         * Descriptions longer than this are cut to 250 characters, so the cut point is below the
         * threshold.
         */
        private static final int MAX_DESCRIPTION_LENGTH = 350;

        public ExamplesListAdapter(Context context) {
            super(context);
        }

        @Override
        public void onTryAgainClick() {
            removeFooterError();
            mExamplesListController.getExamples(getArguments().getString(PROFILE_ID),
                    mExamplesListAdapter.getItemTypeCount(), 31);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Only the ITEM type gets a holder here; any other type returns null.
            switch (viewType) {
                case ITEM:
                    return new ExampleItemHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_market_example_stream, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int itemTypeId) {
            switch (itemTypeId) {
                case ITEM:
                    ((ExampleItemHolder) viewHolder).bind(position);
                default:
            }
        }

        class ExampleItemHolder extends RecyclerView.ViewHolder {

            View itemContainer;
            LinearLayout imagesCountLayout;
            ViewPager viewPager;
            LinearLayout noImageHolder;
            TextView imagesCount;

            CardView cardView;

            TextView title;

            View descriptionLayout;
            TextView description;
            TextView showAll;

            TextView price;

            public ExampleItemHolder(@NonNull View itemView) {
                super(itemView);

                itemContainer = itemView.findViewById(R.id.firstItemContainer);

                imagesCountLayout = itemView.findViewById(R.id.images_count_layout);
                viewPager = itemView.findViewById(R.id.image_pager);
                noImageHolder = itemView.findViewById(R.id.no_image_holder);
                imagesCount = itemView.findViewById(R.id.images_count);

                cardView = itemView.findViewById(R.id.cardView);

                title = itemView.findViewById(R.id.title);

                descriptionLayout = itemView.findViewById(R.id.description_layout);
                description = itemView.findViewById(R.id.description);
                showAll = itemView.findViewById(R.id.show_all);

                price = itemView.findViewById(R.id.price);
            }

            public void bind(int position) {
                // Reads the row straight from the base adapter's mItems list, so position must
                // index that list.
                ItemExample listItem = (ItemExample) ExamplesListAdapter.this.mItems.get(position);

                //Set title
                title.setText(listItem.getTitle());

                //Set description
                if (!TextUtils.isEmpty(listItem.getDescription())) {

                    descriptionLayout.setVisibility(View.VISIBLE);
                    //check max description length
                    if (listItem.getDescription().length() > MAX_DESCRIPTION_LENGTH) {
                        description.setText(Html.fromHtml(listItem.getDescription().substring(0, 250) + " ..."));
                        showAll.setVisibility(View.VISIBLE);
                        // The listener captures this row's item, and tapping it shows the full
                        // text and hides the link.
                        showAll.setOnClickListener(v -> {
                            showAll.setVisibility(View.GONE);
                            description.setText(Html.fromHtml(listItem.getDescription()));
                        });
                    } else {
                        showAll.setVisibility(View.GONE);
                        description.setText(Html.fromHtml(listItem.getDescription()));
                    }
                } else {
                    descriptionLayout.setVisibility(View.GONE);
                }

                //price
                if (listItem.getPrice() == null || listItem.getPrice().equals(String.valueOf(0))) {
                    price.setVisibility(View.GONE);
                } else {
                    price.setVisibility(View.VISIBLE);
                    price.setText(listItem.getPrice() + " \u20bd");
                }

                //Set image holder
                if (listItem.getImagesUrls() != null && listItem.getImagesUrls().size() > 0){
                    noImageHolder.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    imagesCountLayout.setVisibility(View.VISIBLE);

                    // Three images give "1/3"; a single image gives just "1".
                    if (listItem.getImagesUrls().size() > 1){
                        imagesCount.setText(String.format("1/%s", listItem.getImagesUrls().size()));
                    } else {
                        imagesCount.setText("1");
                    }

                    //set images pager
                    viewPager.setAdapter(new ImagePagerAdapter(listItem));
                    // recycled holders must not keep listeners of previously bound items
                    viewPager.clearOnPageChangeListeners();
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int i) {
                            // The page index is 0-based, so selecting the second of three images
                            // gives "2/3"; each page change also sends an analytics event.
                            imagesCount.setText(String.format("%s/%s", i+1, listItem.getImagesUrls().size()));

                            //track
                            Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": \"Листание фото\"}");
                        }

                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                } else {
                    // Clearing the adapter keeps a recycled holder from holding on to the previous
                    // item's pages.
                    viewPager.setAdapter(null);
                    viewPager.setVisibility(View.GONE);
                    imagesCountLayout.setVisibility(View.GONE);
                    noImageHolder.setVisibility(View.VISIBLE);
                }

            }

            class ImagePagerAdapter extends PagerAdapter {

                /**
                 * The item whose image URLs feed the pages; getCount returns 0 when that list is
                 * null.
                 */
                private final ItemExample itemExample;

                public ImagePagerAdapter(ItemExample itemExample){
                    this.itemExample = itemExample;
                }

                @Override
                public int getCount() {
                    if (itemExample.getImagesUrls() != null){
                        return itemExample.getImagesUrls().size();
                    } else {
                        return 0;
                    }
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    // instantiateItem returns the ImageView itself as the page key, so identity
                    // comparison is enough.
                    return view == o;
                }

                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // A plain ImageView per page is filled by Glide, showing the placeholder until
                    // the image loads, centre-cropped.
                    ImageView imageView   = new ImageView(getContext());
                    container.addView(imageView, 0);

                    GlideApp.with(getContext())
                            .load(itemExample.getImagesUrls().get(position))
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .into(imageView);

                    return imageView;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    // Removes the same ImageView that instantiateItem added and returned.
                    container.removeView((View) object);
                }
            }
        }
    }
}
