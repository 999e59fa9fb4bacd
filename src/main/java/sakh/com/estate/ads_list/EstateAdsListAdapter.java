/*
 * Binds estate listing items to RecyclerView rows in one of three layouts (grid, list or stream),
 * chosen by the current ViewListType. onCreateItemViewHolder inflates the layout and holder class
 * for that type, and onBindItemViewHolder casts back to the same class before calling bind, so
 * both methods read mViewListType and must agree. Each holder reads its EstateListItem from mItems
 * by position and routes taps to the abstract onItemClick or onFavoriteClick, which subclasses
 * implement. The stream layout adds a swipeable photo pager with its own adapter and a page
 * counter.
 */
package sakh.com.estate.ads_list;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import java.util.List;

import sakh.com.analytics.Analytics;
import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;

/**
 * mItems, mContext, getContext() and ITEM are not declared in this class and come from
 * RecyclerAdapterWithAdvert.
 */
public abstract class EstateAdsListAdapter extends RecyclerAdapterWithAdvert {
    /**
     * Decides which layout and holder class rows get, and is read both when a holder is created
     * and when it is bound.
     */
    private ViewListType mViewListType;
    /**
     * When true, every holder hides the favorite icon and gives it no click listener, so
     * onFavoriteClick is never reached for these rows.
     */
    private boolean isMyAds;

    public EstateAdsListAdapter(Context context, ViewListType viewListType, boolean isMy){
        super(context);
        mViewListType = viewListType;
        isMyAds = isMy;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Stays null when viewType is not ITEM or when mViewListType matches none of the three
        // cases.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case ITEM:
                switch (mViewListType){
                    case ITEMS_VIEW_GRID:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estate_list_grid, parent, false);
                        holder = new GridItemHolder(view);
                        break;
                    case ITEMS_VIEW_LIST:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estate_list, parent, false);
                        holder = new ListItemHolder(view);
                        break;
                    case ITEMS_VIEW_STREAM:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estate_list_stream, parent, false);
                        holder = new StreamItemHolder(view);
                        break;
                }
                break;
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // The cast must match the class created in onCreateItemViewHolder, which holds only while
        // mViewListType is unchanged between creating and binding a holder.
        switch (viewType){
            case ITEM:
                switch (mViewListType){
                    case ITEMS_VIEW_GRID:
                        ((GridItemHolder) holder).bind(position);
                        break;
                    case ITEMS_VIEW_LIST:
                        ((ListItemHolder) holder).bind(position);
                        break;
                    case ITEMS_VIEW_STREAM:
                        ((StreamItemHolder) holder).bind(position);
                        break;
                }
                break;
        }
    }

    /**
     * Only holders created after this call get the new layout, while binding casts by the new
     * value at once, so holders built for the previous value have to be dropped before rows are
     * bound again.
     */
    public void setViewListType(ViewListType viewListType){
        mViewListType = viewListType;
    }

    /**
     * Grid row showing title, city, price and favorite icon, plus either one image or, for
     * shortcut items, the announce text.
     */
    class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FrameLayout imageLayout;
        LinearLayout itemContainer;
        TextView adsCity;
        TextView title;
        TextView price;
        ImageView favorite;
        ImageView image;
        TextView announce;
        /**
         * Scale type from the inflated layout, kept so that a row which once showed the no-photo
         * icon with CENTER gets its original scaling back when rebound to an item with an image.
         */
        ImageView.ScaleType imageScaleType;

        public GridItemHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.firstItemContainer);
            imageLayout = itemView.findViewById(R.id.image_layout);
            // The whole row and, unless isMyAds, the favorite icon share this one listener, and
            // onClick tells them apart by view id.
            itemView.setOnClickListener(this);
            favorite = itemView.findViewById(R.id.in_favorites);
            if(isMyAds) {
                favorite.setVisibility(View.GONE);
            }else {
                favorite.setVisibility(View.VISIBLE);
                favorite.setOnClickListener(this);
            }
            adsCity = itemView.findViewById(R.id.ads_city);
            title = itemView.findViewById(R.id.adsListItem_title);
            image = itemView.findViewById(R.id.adsListItem_image);
            price = itemView.findViewById(R.id.adsListItem_price);
            announce = itemView.findViewById(R.id.adsListItem_announce);
            imageScaleType = image.getScaleType();
        }

        /**
         * Each view is set in both branches of every check because holders are reused; a view
         * hidden for one item would otherwise stay hidden for the next.
         */
        public void bind(int position) {
            EstateListItem item = (EstateListItem) mItems.get(position);
            // The title is decoded from HTML, and a null or empty title hides the view.
            if(item.getTitle() != null && !item.getTitle().isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(Html.fromHtml(item.getTitle()));
            }else
                title.setVisibility(View.GONE);
            adsCity.setText(item.getCity());
            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable));
            // The price is compared as text: exactly "0" hides the view, while any other string
            // such as "100" is shown as is.
            if(!item.getPrice().equals(String.valueOf(0))) {
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice());
            }else
                price.setVisibility(View.GONE);

            // Disabled items get a gray background and enabled ones a transparent one, so a reused
            // row never keeps the gray.
            if(!item.isEnabled())
                itemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.shadow_gray));
            else
                itemContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

            // Shortcut items show the announce text in place of the whole image block.
            if(item.getItemViewType() == EstateListItem.ItemViewType.shortcut){
                imageLayout.setVisibility(View.GONE);
                announce.setVisibility(View.VISIBLE);
                announce.setText(item.getAnnounce());
            }else{
                announce.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                // A null or empty URL shows the no-photo icon centered instead of starting a load.
                if(item.getImageUrl() == null || item.getImageUrl().length() == 0){
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    image.setImageResource(R.drawable.ic_no_photo);
                }else {
                    image.setScaleType(imageScaleType);
                    // Glide shows the loader placeholder until the image arrives, and loading into
                    // the same ImageView replaces the request left from the view's previous item.
                    GlideApp.with(mContext).load(item.getImageUrl())
                            .placeholder(R.drawable.image_loader_placeholder)
                            .into(image);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row no longer maps to an item in the adapter, so the click is
            // ignored rather than indexing mItems with -1.
            if(getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            EstateListItem item = (EstateListItem) mItems.get(getAdapterPosition());
            // Any view other than the favorite icon, including the row itself, counts as opening
            // the item.
            if(v.getId() != R.id.in_favorites)
                onItemClick(item);
            else
                onFavoriteClick(item, v);
        }
    }

    /**
     * List row holding the grid fields plus an address and an HTML label.
     */
    class ListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout imageLayout;
        LinearLayout itemContainer;
        TextView adsCity;
        TextView title;
        TextView label;
        TextView address;
        TextView price;
        ImageView favorite;
        ImageView image;
        TextView announce;
        ImageView.ScaleType imageScaleType;

        public ListItemHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.firstItemContainer);
            imageLayout = itemView.findViewById(R.id.image_layout);
            itemView.setOnClickListener(this);
            favorite = itemView.findViewById(R.id.in_favorites);
            if(isMyAds) {
                favorite.setVisibility(View.GONE);
            }else {
                favorite.setVisibility(View.VISIBLE);
                favorite.setOnClickListener(this);
            }
            adsCity = itemView.findViewById(R.id.ads_city);
            title = itemView.findViewById(R.id.adsListItem_title);
            address = itemView.findViewById(R.id.adsListItem_address);
            label = itemView.findViewById(R.id.adsListItem_label);
            image = itemView.findViewById(R.id.adsListItem_image);
            price = itemView.findViewById(R.id.adsListItem_price);
            announce = itemView.findViewById(R.id.adsListItem_announce);
            imageScaleType = image.getScaleType();
        }

        /**
         * Follows the same steps as the grid bind; the address is shown as plain text and the
         * label is decoded from HTML, and each is hidden when null or empty.
         */
        public void bind(int position) {
            EstateListItem item = (EstateListItem) mItems.get(position);
            adsCity.setText(item.getCity());
            if(item.getTitle() != null && !item.getTitle().isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(Html.fromHtml(item.getTitle()));
            }else
                title.setVisibility(View.GONE);
            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable));
            if(item.getAddress() != null && !item.getAddress().isEmpty()) {
                address.setVisibility(View.VISIBLE);
                address.setText(item.getAddress());
            }else
                address.setVisibility(View.GONE);
            if(item.getLabel() != null && !item.getLabel().isEmpty()) {
                label.setVisibility(View.VISIBLE);
                label.setText(Html.fromHtml(item.getLabel()));
            }else
                label.setVisibility(View.GONE);
            if(!item.getPrice().equals(String.valueOf(0))) {
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice());
            }else
                price.setVisibility(View.GONE);
            if(!item.isEnabled())
                itemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.shadow_gray));
            else
                itemContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

            if(item.getItemViewType() == EstateListItem.ItemViewType.shortcut){
                imageLayout.setVisibility(View.GONE);
                announce.setVisibility(View.VISIBLE);
                announce.setText(item.getAnnounce());
            }else{
                announce.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);
                if(item.getImageUrl() == null || item.getImageUrl().length() == 0){
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    image.setImageResource(R.drawable.ic_no_photo);
                }else {
                    image.setScaleType(imageScaleType);
                    GlideApp.with(mContext).load(item.getImageUrl())
                            .placeholder(R.drawable.image_loader_placeholder)
                            .into(image);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Looks up the item at the holder's adapter position at click time, not at the
            // position it was bound with.
            EstateListItem item = (EstateListItem) mItems.get(getAdapterPosition());
            if(v.getId() != R.id.in_favorites)
                onItemClick(item);
            else
                onFavoriteClick(item, v);
        }
    }

    /**
     * Stream card with a photo pager, an image counter, a paid marker and a line with city and
     * date.
     */
    class StreamItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemContainer;
        private LinearLayout imagesCountLayout;
        private ViewPager viewPager;
        private LinearLayout noImageHolder;
        private TextView imagesCount;
        private ImageView paid;
        private ImageView favorite;
        private TextView title;
        private TextView address;
        private TextView desc;
        private TextView label;
        private TextView price;
        private TextView city;

        public StreamItemHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.firstItemContainer);
            itemView.setOnClickListener(this);
            imagesCountLayout = itemView.findViewById(R.id.images_count_layout);
            viewPager = itemView.findViewById(R.id.image_pager);
            noImageHolder = itemView.findViewById(R.id.no_image_holder);
            imagesCount = itemView.findViewById(R.id.images_count);
            paid = itemView.findViewById(R.id.ads_paid);
            favorite = itemView.findViewById(R.id.in_favorites);
            if(isMyAds) {
                favorite.setVisibility(View.GONE);
            }else {
                favorite.setVisibility(View.VISIBLE);
                favorite.setOnClickListener(this);
            }
            title = itemView.findViewById(R.id.adsListItem_title);
            address = itemView.findViewById(R.id.adsListItem_address);
            desc = itemView.findViewById(R.id.adsListItem_announce);
            label = itemView.findViewById(R.id.adsListItem_label);
            price = itemView.findViewById(R.id.adsListItem_price);
            city = itemView.findViewById(R.id.ads_city);
        }

        public void bind(int position) {
            EstateListItem item = (EstateListItem) mItems.get(position);
            if(item.getTitle() != null && !item.getTitle().isEmpty()) {
                title.setVisibility(View.VISIBLE);
                title.setText(Html.fromHtml(item.getTitle()));
            }else
                title.setVisibility(View.GONE);
            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable));
            if(item.getAddress() != null && !item.getAddress().isEmpty()) {
                address.setVisibility(View.VISIBLE);
                address.setText(item.getAddress());
            }else
                address.setVisibility(View.GONE);
            // The announce text is always set, and its line limit is decided below by item type.
            desc.setText(item.getAnnounce());
            if(item.getLabel() != null && !item.getLabel().isEmpty()) {
                label.setVisibility(View.VISIBLE);
                label.setText(Html.fromHtml(item.getLabel()));
            }else
                label.setVisibility(View.GONE);
            if(!item.getPrice().equals(String.valueOf(0))) {
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice());
            }else
                price.setVisibility(View.GONE);
            if(!item.isEnabled())
                itemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.shadow_gray));
            else
                itemContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            // The city line shows only when the city is non-empty, and its text is "city, date":
            // city A and date B give "A, B".
            city.setVisibility(item.getCity() != null && !item.getCity().isEmpty() ? View.VISIBLE : View.GONE);
            city.setText(String.format("%s, %s", item.getCity(), item.getDate()));
            paid.setVisibility(item.isPaid() ? View.VISIBLE : View.GONE);

            // Shortcut items drop every image view and allow up to 12 description lines, while
            // other items keep 2 lines under the photos.
            if(item.getItemViewType() == EstateListItem.ItemViewType.shortcut){
                noImageHolder.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                imagesCountLayout.setVisibility(View.GONE);
                desc.setMaxLines(12);
            }else{
                // The photo views are made visible first, then narrowed below depending on whether
                // the item has any URLs.
                noImageHolder.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                imagesCountLayout.setVisibility(View.VISIBLE);
                desc.setMaxLines(2);

                List<String> imageUrls = item.getImagesUrl();
                if(imageUrls != null && imageUrls.size() > 0){
                    noImageHolder.setVisibility(View.GONE);
                    viewPager.setVisibility(View.VISIBLE);
                    imagesCountLayout.setVisibility(View.VISIBLE);

                    // The counter starts at the first page: 3 URLs give "1/3", and a single URL
                    // gives just "1".
                    if(imageUrls.size() > 1)
                        imagesCount.setText(String.format("1/%s", imageUrls.size()));
                    else
                        imagesCount.setText("1");

                    // A fresh pager adapter is made on each bind, so a reused holder never shows
                    // the previous item's photos.
                    viewPager.setAdapter(new ImagePagerAdapter(imageUrls));

                    // the holder is reused, so listeners of earlier items are dropped first
                    viewPager.clearOnPageChangeListeners();
                    // The listener captures this item's imageUrls, so the counter total matches
                    // the adapter just set.
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // The position is zero-based, so selecting the second of 3 photos
                            // shows "2/3".
                            imagesCount.setText(String.format("%s/%s", position + 1, imageUrls.size()));
                            // Reports each page flip as an analytics event.
                            Analytics.trackEventToYandex("Недвижимость", "{\"Элемент списка\": \"Листание фото\"}");
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }else{
                    // Clearing the adapter drops pages left from a previous item before the
                    // no-image placeholder is shown.
                    viewPager.setAdapter(null);
                    viewPager.setVisibility(View.GONE);
                    imagesCountLayout.setVisibility(View.GONE);
                    noImageHolder.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Also receives taps on pager images; their ImageViews carry no in_favorites id, so a
            // tap on a photo opens the item.
            EstateListItem item = (EstateListItem) mItems.get(getAdapterPosition());
            if(v.getId() != R.id.in_favorites)
                onItemClick(item);
            else
                onFavoriteClick(item, v);
        }

        /**
         * Pages one ImageView per URL, and each page view is also its own key object, which is why
         * isViewFromObject compares by identity.
         */
        class ImagePagerAdapter extends PagerAdapter {

            private List<String> imageUrls;

            public ImagePagerAdapter(List<String> imageUrls){
                this.imageUrls = imageUrls;
            }

            @Override
            public int getCount() {
                // A null list gives zero pages instead of failing.
                if(imageUrls != null)
                    return imageUrls.size();
                else
                    return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Pages are built in code and loaded through Glide center-cropped, with the loader
                // placeholder shown until the image arrives.
                ImageView view = new ImageView(getContext());
                // A tap on a photo goes through the holder's onClick and so opens the item like a
                // tap on the row.
                view.setOnClickListener(StreamItemHolder.this);
                container.addView(view, 0);

                GlideApp.with(getContext()).load(imageUrls.get(position))
                        .placeholder(R.drawable.image_loader_placeholder)
                        .centerCrop()
                        .into(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the object the pager passes back, which is the same view returned by
                // instantiateItem.
                container.removeView((View) object);
            }

        }
    }

    /**
     * Called for taps on a row or on its photos.
     */
    public abstract void onItemClick(EstateListItem estateListItem);

    /**
     * Called for taps on the favorite icon, with that icon as the view so the caller can update
     * it.
     */
    public abstract void onFavoriteClick(EstateListItem estateListItem, View view);
}
