/*
 * Builds car-ad rows for RecyclerAdapterWithAdvert. onCreateItemViewHolder picks the row layout
 * from the current view type. ItemHolder fills in the title, price, city with date, announce,
 * favorite icon and photo, and routes a tap by the clicked view's id to onFavoriteClick or
 * onItemClick. The view type and the own-ads flag are read only when holders are created, so
 * changing either one affects only holders made afterwards.
 */
package sakh.com.auto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;

/**
 * Base list adapter for car ads in the three view types. Every non-advert entry in mItems must be
 * an AutoListItem. Subclasses decide what a row tap and a favorite tap do.
 */
public abstract class AutoAdsListAdapter extends RecyclerAdapterWithAdvert {
    /**
     * List, grid or stream; it starts as the value passed to the constructor.
     */
    private ViewListType mViewListType;
    /**
     * False until set, so a new adapter shows the favorite stars.
     */
    private boolean mIsMyAds;

    public AutoAdsListAdapter(Context context, ViewListType viewListType) {
        super(context);
        mViewListType = viewListType;
    }

    /**
     * Own ads show no favorite star. Holders read the flag when they are created.
     */
    public void setIsMyAdsList(boolean isMyAds) {
        mIsMyAds = isMyAds;
    }

    /**
     * Only holders created after this call get the new layout, so the caller sets the adapter
     * again to recreate them.
     */
    public void setViewListType(ViewListType viewListType) {
        mViewListType = viewListType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (mViewListType) {
            case ITEMS_VIEW_GRID:
                layout = R.layout.item_auto_list_grid;
                break;
            case ITEMS_VIEW_STREAM:
                layout = R.layout.item_auto_list_stream;
                break;
            default:
                layout = R.layout.item_auto_list;
                break;
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // Only ITEM rows are bound here; this method leaves rows of other view types untouched.
        if (viewType == ITEM)
            ((ItemHolder) holder).bind((AutoListItem) mItems.get(position));
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final ImageView favorite;
        private final TextView title;
        private final TextView price;
        private final TextView city;
        private final TextView announce;

        ItemHolder(View itemView) {
            super(itemView);
            // The whole row and, when it is shown, the star share this listener; onClick tells
            // them apart by view id.
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.adsListItem_image);
            title = itemView.findViewById(R.id.adsListItem_title);
            price = itemView.findViewById(R.id.adsListItem_price);
            city = itemView.findViewById(R.id.ads_city);
            // Only the stream layout has the announce line.
            announce = itemView.findViewById(R.id.adsListItem_announce);
            favorite = itemView.findViewById(R.id.in_favorites);
            if (mIsMyAds) {
                favorite.setVisibility(View.GONE);
            } else {
                favorite.setVisibility(View.VISIBLE);
                // The star gets a listener only when it is shown, so rows of your own ads never
                // call onFavoriteClick.
                favorite.setOnClickListener(this);
            }
        }

        void bind(AutoListItem item) {
            title.setText(item.getTitle());
            // An empty price or "0" hides the price, as on the details screen.
            if (TextUtils.isEmpty(item.getPrice()) || item.getPrice().equals("0")) {
                price.setVisibility(View.GONE);
            } else {
                price.setVisibility(View.VISIBLE);
                // For example, the price "1500000" shows as "1500000 ₽"; no digit grouping is
                // added.
                price.setText(item.getPrice() + " ₽");
            }
            // With a date, the line reads as the city, a comma, then the date; with an empty or
            // null date it shows the city alone.
            city.setText(TextUtils.isEmpty(item.getDate()) ? item.getCity()
                    : String.format("%s, %s", item.getCity(), item.getDate()));
            // Both visibility and text are set on every bind, because a holder is reused for other
            // items.
            if (announce != null) {
                announce.setVisibility(TextUtils.isEmpty(item.getAnnounce()) ? View.GONE : View.VISIBLE);
                announce.setText(item.getAnnounce());
            }
            // Set on every bind, even when the star is hidden, so a reused holder never keeps the
            // previous item's icon.
            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(),
                    item.isFavorite() ? R.drawable.favorite_enable : R.drawable.favorite_disable_white));

            // Without a photo URL, the placeholder icon shows centred and unscaled. CENTER_CROP is
            // set again for photos, since a reused holder may still carry CENTER.
            if (TextUtils.isEmpty(item.getImageUrl())) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.ic_no_photo);
            } else {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Glide is given the target view, so a load for a reused holder replaces the one
                // started for its earlier item.
                GlideApp.with(getContext()).load(item.getImageUrl())
                        .placeholder(R.drawable.image_loader_placeholder)
                        .into(image);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes when the row is being removed or the data changed before layout;
            // the tap is then ignored.
            if (position == RecyclerView.NO_POSITION)
                return;
            // Only item rows get this holder, so the entry at this position is an AutoListItem.
            AutoListItem item = (AutoListItem) mItems.get(position);
            if (v.getId() == R.id.in_favorites)
                onFavoriteClick(item, v);
            else
                onItemClick(item);
        }
    }

    /**
     * Called for a tap anywhere on the row except the star.
     */
    public abstract void onItemClick(AutoListItem item);

    /**
     * Receives the tapped star view together with its item.
     */
    public abstract void onFavoriteClick(AutoListItem item, View view);
}
