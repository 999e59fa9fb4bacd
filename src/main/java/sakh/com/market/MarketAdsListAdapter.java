/*
 * Binds market ads and blocks of omonims into a RecyclerView, reading its rows from the shared
 * mItems list. For ad rows, the current ViewListType picks one of three holder classes (list, grid
 * or stream). It does so both when a holder is created and when it is bound, so the two switches
 * must stay in step. Each ad holder fills its views from a MarketListItem on bind and routes taps:
 * the heart sends a favorites request through the singleton favorites controller, the pin shows
 * the ad's stick text, and any other tap goes to the abstract onItemClick. Omonim rows host a
 * nested RecyclerView whose own adapter reports taps through onItemOmonimClick.
 */
package sakh.com.market;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import sakh.com.analytics.Analytics;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.main.GlideApp;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.ViewListType;

/**
 * Subclasses must supply onItemClick and may override onItemOmonimClick; creating, binding and
 * click routing for every row kind are handled here.
 */
public abstract class MarketAdsListAdapter extends RecyclerAdapterWithAdvert {

    /**
     * Read both in onCreateItemViewHolder and in onBindItemViewHolder, so a holder is cast to the
     * class it was created as only while this value stays the same between the two calls.
     */
    private ViewListType mViewListType;

    public MarketAdsListAdapter(Context context, ViewListType viewListType) {
        super(context);
        mViewListType = viewListType;
    }

    /**
     * Only replaces the field; holders already created keep their old class, so the new layout
     * appears only on holders created after this call.
     */
    public void setViewListType(ViewListType viewListType) {
        mViewListType = viewListType;
    }

    // View type 0 is a regular ad item, 6 is the block of omonims
    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Ad rows inflate one of three layouts chosen by mViewListType, while the omonim block
        // always uses one layout. A view type outside these two cases, or an ad row whose list
        // type matches none of the three, reaches the final null return.
        switch (viewType) {
            case ITEM: {
                switch (mViewListType) {
                    case ITEMS_VIEW_LIST:
                        return new ListItemHolder(LayoutInflater.from(parent
                                .getContext()).inflate(R.layout.item_market_list, parent, false));
                    case ITEMS_VIEW_GRID:
                        return new GridItemHolder(LayoutInflater.from(parent
                                .getContext()).inflate(R.layout.item_market_list_grid, parent, false));
                    case ITEMS_VIEW_STREAM:
                        return new StreamItemHolder(LayoutInflater.from(parent
                                .getContext()).inflate(R.layout.item_market_list_stream, parent, false));
                }
                break;
            }
            case HEADER: {
                return new OmonimsItemHolder(LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.item_market_omonims_list, parent, false));
            }
        }
        return null;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // Casts the holder to the class onCreateItemViewHolder produced for the same view type and
        // list type, then lets it fill its views from mItems at this position.
        switch (viewType) {
            case ITEM: {
                switch (mViewListType) {
                    case ITEMS_VIEW_LIST:
                        ((ListItemHolder) holder).bind(position);
                        break;
                    case ITEMS_VIEW_GRID:
                        ((GridItemHolder) holder).bind(position);
                        break;
                    case ITEMS_VIEW_STREAM:
                        ((StreamItemHolder) holder).bind(position);
                        break;
                }
                break;
            }
            case HEADER:
                ((OmonimsItemHolder) holder).bind(position);
                break;
        }
    }

    /**
     * Receives the tapped ad when a holder's card, or a photo page in the stream layout, is
     * clicked anywhere other than the heart and pin icons.
     */
    public abstract void onItemClick(MarketListItem marketListItem);

    /**
     * Empty by default, so taps on omonim entries do nothing unless a subclass overrides it; the
     * argument comes from the nested omonim list, not from mItems.
     */
    public void onItemOmonimClick(MarketOmonim marketOmonim) {

    }

    /**
     * Holder for the list layout: one row with a single thumbnail, the total photo count, and the
     * city together with the creation time.
     */
    class ListItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemContainer;
        CardView cardView;
        TextView title;
        TextView cityAndDate;
        ImageView image;
        LinearLayout imagesCountLayout;
        TextView imagesCount;
        LinearLayout discountLayout;
        TextView discountPercent;
        TextView price;
        ImageView pinned;
        ImageView favorite;
        TextView isAdult;

        public ListItemHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.firstItemContainer);

            cardView = (CardView) itemView.findViewById(R.id.cardView);
            // The card, pin and heart all share this holder as their listener; onClick tells them
            // apart by view id.
            cardView.setOnClickListener(this);

            title = (TextView) itemView.findViewById(R.id.adsListItem_title);
            cityAndDate = (TextView) itemView.findViewById(R.id.ads_city);
            image = (ImageView) itemView.findViewById(R.id.adsListItem_image);
            imagesCountLayout = (LinearLayout) itemView.findViewById(R.id.images_count_layout);
            imagesCount = (TextView) itemView.findViewById(R.id.images_count);
            discountLayout = (LinearLayout) itemView.findViewById(R.id.discount_layout);
            discountPercent = (TextView) itemView.findViewById(R.id.discount_percent);
            price = (TextView) itemView.findViewById(R.id.adsListItem_price);

            pinned = (ImageView) itemView.findViewById(R.id.pinned);
            pinned.setOnClickListener(this);
            favorite = (ImageView) itemView.findViewById(R.id.in_favorites);
            isAdult = (TextView) itemView.findViewById(R.id.is_adult);
            favorite.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The item is looked up by the holder's adapter position at tap time, so the action
            // applies to whatever entry the row currently shows.
            final MarketListItem listItem = (MarketListItem) mItems.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.in_favorites: {
                    // The heart tap is logged to analytics first, whether or not an account
                    // exists.
                    Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");
                    // With an account, a one-off listener is registered on the shared favorites
                    // controller, and then the controller is asked to toggle this ad by id.
                    // Without an account, the activity is asked to add one instead, which requires
                    // the holder's context to be a BaseActivity.
                    if (SakhApp.isAccountExists()) {
                        MarketFavoritesController.getInstance().registerListener(new DataLoadListener() {
                            @Override
                            public void onStarted(BaseController controller) {

                            }

                            @Override
                            public void onSucceeded(BaseController controller) {
                                // The listener removes itself on success and on failure, so each
                                // tap adds exactly one listener and none is left registered
                                // afterwards.
                                controller.unregisterObserver(this);
                                // The returned status decides the new flag: Added sets it, Removed
                                // clears it, and any other status leaves it unchanged. A null
                                // result changes nothing, not even the icon.
                                MarketFavoritesResponse.Data data = (MarketFavoritesResponse.Data) controller.getResult();
                                if (data != null) {
                                    switch (data.getStatus()) {
                                        case Added:
                                            listItem.setInFavorites(true);
                                            break;
                                        case Removed:
                                            listItem.setInFavorites(false);
                                            break;
                                    }
                                    // The icon is redrawn from the item's flag on the heart view
                                    // captured when the tap happened.
                                    favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), listItem.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled_gray));
                                }
                            }

                            @Override
                            public void onFailed(BaseController controller) {
                                controller.unregisterObserver(this);
                                // On failure the flag and icon stay as they were, and only a short
                                // toast is shown.
                                Toast.makeText(getContext(), "Ну удалось добавить в избранное.", Toast.LENGTH_SHORT).show();
                            }
                        })
                                .setFavorites(listItem.getId());
                    } else {
                        ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                    }
                    break;
                }
                case R.id.pinned:
                    // A toast appears only when the ad has stick text; the analytics event is
                    // logged either way.
                    if (!TextUtils.isEmpty(listItem.getStickText())) {
                        Toast.makeText(getContext(), listItem.getStickText(), Toast.LENGTH_SHORT).show();
                    }
                    Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": {\"Нажата кнопка\":\"Прикреплено\"}}");
                    break;
                // In this holder the only other view with a listener is the card, so a card tap
                // opens the ad.
                default:
                    onItemClick(listItem);
                    break;
            }
        }

        public void bind(int position) {
            // Every step below sets its view in both branches, because holders are reused for
            // other ads and would otherwise keep the previous item's state.
            MarketListItem item = (MarketListItem) mItems.get(position);

            pinned.setVisibility(item.isSticked() ? View.VISIBLE : View.GONE);
            title.setText(item.getTitle());

            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled_gray));

            // The price is compared as text, so only exactly "0" hides it; for example "1500" is
            // shown as "1500 ₽". getPrice must not return null, because equals is called on it.
            if (!item.getPrice().equals(String.valueOf(0))) {
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice() + " ₽");
            } else {
                price.setVisibility(View.GONE);
            }

            // Disabled ads get the gray shadow whatever their selection state; enabled ads are
            // highlighted when selected and transparent otherwise.
            if (item.isEnabled()) {
                if (item.isSelected()) {
                    itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selected_ads));
                } else {
                    itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }
            } else {
                itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shadow_gray));
            }

            // With an image URL, the thumbnail loads through Glide with a placeholder and a center
            // crop, and it is blurred when the ad is marked adult. Without a URL, the no-photo
            // drawable is stretched with FIT_XY.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                if (item.isAdult()) {
                    GlideApp.with(getContext())
                            .load(item.getImageUrl())
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .transform(new BlurTransformation(40, 1))
                            .into(image);
                } else {
                    GlideApp.with(getContext())
                            .load(item.getImageUrl())
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .into(image);
                }
            } else {
                image.setImageResource(R.drawable.ic_no_photo);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // The discount text is shown as given, with no formatting; a null or empty value hides
            // the whole badge.
            if (!TextUtils.isEmpty(item.getDiscount())) {
                discountLayout.setVisibility(View.VISIBLE);
                discountPercent.setText(item.getDiscount());
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            // Shows the total number of photo URLs, for example "3" for three; a null or empty
            // list hides the badge.
            if (item.getImagesUrl() != null && item.getImagesUrl().size() > 0) {
                imagesCountLayout.setVisibility(View.VISIBLE);
                imagesCount.setText(String.valueOf(item.getImagesUrl().size()));
            } else {
                imagesCountLayout.setVisibility(View.GONE);
            }

            // With no city only the creation time is shown; otherwise the text reads "city, time".
            if (TextUtils.isEmpty(item.getCity())) {
                cityAndDate.setText(item.getCreateTime());
            } else {
                cityAndDate.setText(String.format("%s, %s", item.getCity(), item.getCreateTime()));
            }

            // The adult label follows the same flag that turns on the thumbnail blur.
            isAdult.setVisibility(item.isAdult() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holder for the grid layout: it shows the city without the date, has no photo count, and uses
     * its own heart drawable for the off state.
     */
    class GridItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemContainer;
        TextView title;
        TextView city;
        ImageView image;
        LinearLayout discountLayout;
        TextView discountPercent;
        TextView price;
        CardView cardView;
        ImageView pinned;
        ImageView favorite;
        TextView isAdult;

        public GridItemHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(R.id.firstItemContainer);
            city = (TextView) itemView.findViewById(R.id.ads_city);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            cardView.setOnClickListener(this);

            title = (TextView) itemView.findViewById(R.id.adsListItem_title);
            image = (ImageView) itemView.findViewById(R.id.adsListItem_image);
            price = (TextView) itemView.findViewById(R.id.adsListItem_price);
            discountLayout = (LinearLayout) itemView.findViewById(R.id.discount_layout);
            discountPercent = (TextView) itemView.findViewById(R.id.discount_percent);
            pinned = (ImageView) itemView.findViewById(R.id.pinned);
            pinned.setOnClickListener(this);
            favorite = (ImageView) itemView.findViewById(R.id.in_favorites);
            isAdult = (TextView) itemView.findViewById(R.id.is_adult);
            favorite.setOnClickListener(this);
        }

        /**
         * Follows the same steps as ListItemHolder.bind, with the differences noted below.
         */
        public void bind(int position) {
            final MarketListItem item = (MarketListItem) mItems.get(position);

            pinned.setVisibility(item.isSticked() ? View.VISIBLE : View.GONE);

            title.setText(item.getTitle());
            // The city view is hidden when the city is null or empty; the date is never shown in
            // this layout.
            city.setVisibility(item.getCity() != null && !item.getCity().isEmpty() ? View.VISIBLE : View.GONE);
            city.setText(item.getCity());
            if (!item.getPrice().equals(String.valueOf(0))) {
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice() + " ₽");
            } else {
                // INVISIBLE keeps the price's space in the cell, unlike GONE in the other holders.
                price.setVisibility(View.INVISIBLE);
            }

            // The off state uses favorite_hart_disabled here and in this holder's onSucceeded, so
            // the two must be changed together.
            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled));

            if (item.isEnabled()) {
                if (item.isSelected()) {
                    itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selected_ads));
                } else {
                    itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }
            } else {
                itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shadow_gray));
            }

            if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
                // FIT_CENTER is set before the load, which applies its own center crop.
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (item.isAdult()) {
                    GlideApp.with(getContext())
                            .load(item.getImageUrl())
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .transform(new BlurTransformation(40, 1))
                            .into(image);
                } else {
                    GlideApp.with(getContext())
                            .load(item.getImageUrl())
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .into(image);
                }
            } else {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(R.drawable.ic_no_photo);
            }

            if (!TextUtils.isEmpty(item.getDiscount())) {
                discountLayout.setVisibility(View.VISIBLE);
                discountPercent.setText(item.getDiscount());
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            isAdult.setVisibility(item.isAdult() ? View.VISIBLE : View.GONE);

        }

        /**
         * Same dispatch as ListItemHolder.onClick, except that the heart is redrawn with this
         * holder's off-state drawable.
         */
        @Override
        public void onClick(View v) {
            final MarketListItem listItem = (MarketListItem) mItems.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.in_favorites: {
                    Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");
                    if (SakhApp.isAccountExists()) {
                        MarketFavoritesController.getInstance().registerListener(new DataLoadListener() {
                            @Override
                            public void onStarted(BaseController controller) {

                            }

                            @Override
                            public void onSucceeded(BaseController controller) {
                                controller.unregisterObserver(this);
                                MarketFavoritesResponse.Data data = (MarketFavoritesResponse.Data) controller.getResult();
                                if (data != null) {
                                    switch (data.getStatus()) {
                                        case Added:
                                            listItem.setInFavorites(true);
                                            break;
                                        case Removed:
                                            listItem.setInFavorites(false);
                                            break;
                                    }
                                    // Keeps the same off-state drawable as bind so a toggled heart
                                    // matches a freshly bound one.
                                    favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), listItem.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled));
                                }
                            }

                            @Override
                            public void onFailed(BaseController controller) {
                                controller.unregisterObserver(this);
                                Toast.makeText(getContext(), "Ну удалось добавить в избранное.", Toast.LENGTH_SHORT).show();
                            }
                        })
                                .setFavorites(listItem.getId());
                    } else {
                        ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                    }
                    break;
                }
                case R.id.pinned:
                    if (!TextUtils.isEmpty(listItem.getStickText())) {
                        Toast.makeText(getContext(), listItem.getStickText(), Toast.LENGTH_SHORT).show();
                    }
                    Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": {\"Нажата кнопка\":\"Прикреплено\"}}");
                    break;
                default:
                    onItemClick(listItem);
                    break;
            }
        }
    }

    /**
     * Holder for the stream layout: a full card with a swipeable photo pager, a page counter, an
     * HTML description, and the city together with the time.
     */
    class StreamItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemContainer;
        LinearLayout imagesCountLayout;
        ViewPager viewPager;
        LinearLayout noImageHolder;
        TextView imagesCount;
        CardView cardView;
        TextView title;
        TextView city;
        ImageView pinned;
        TextView desc;
        TextView price;
        ImageView favorite;
        LinearLayout discountLayout;
        TextView discountPercent;
        TextView isAdult;

        public StreamItemHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.firstItemContainer);
            imagesCountLayout = (LinearLayout) itemView.findViewById(R.id.images_count_layout);
            viewPager = (ViewPager) itemView.findViewById(R.id.image_pager);
            noImageHolder = (LinearLayout) itemView.findViewById(R.id.no_image_holder);
            imagesCount = (TextView) itemView.findViewById(R.id.images_count);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            cardView.setOnClickListener(this);

            title = (TextView) itemView.findViewById(R.id.adsListItem_title);
            city = (TextView) itemView.findViewById(R.id.ads_city);
            pinned = (ImageView) itemView.findViewById(R.id.pinned);
            pinned.setOnClickListener(this);
            desc = (TextView) itemView.findViewById(R.id.adsListItem_announce);
            price = (TextView) itemView.findViewById(R.id.adsListItem_price);
            favorite = (ImageView) itemView.findViewById(R.id.in_favorites);
            favorite.setOnClickListener(this);
            discountLayout = (LinearLayout) itemView.findViewById(R.id.discount_layout);
            discountPercent = (TextView) itemView.findViewById(R.id.discount_percent);
            isAdult = (TextView) itemView.findViewById(R.id.is_adult);
        }

        public void bind(int position) {
            final MarketListItem item = (MarketListItem) mItems.get(position);

            pinned.setVisibility(item.isSticked() ? View.VISIBLE : View.GONE);

            title.setText(item.getTitle());
            // The city view carries "city, time" but is hidden when the city is null or empty, so
            // in that case the creation time is not shown either.
            city.setVisibility(item.getCity() != null && !item.getCity().isEmpty() ? View.VISIBLE : View.GONE);

            city.setText(String.format("%s, %s", item.getCity(), item.getCreateTime()));
            // The description is parsed as HTML, so its markup is rendered rather than shown as
            // tags.
            if (!TextUtils.isEmpty(item.getDescription())) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(Html.fromHtml(item.getDescription()));
            } else {
                desc.setVisibility(View.GONE);
            }

            if (!item.getPrice().equals(String.valueOf(0))) {
                price.setVisibility(View.VISIBLE);
                price.setText(item.getPrice() + " ₽");
            } else {
                price.setVisibility(View.GONE);
            }

            favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), item.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled_gray));

            if (item.isEnabled()) {
                if (item.isSelected()) {
                    itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selected_ads));
                } else {
                    itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }
            } else {
                itemContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shadow_gray));
            }

            // With photos, the pager replaces the no-image placeholder and the counter starts at
            // the first page: "1/N" when there are several photos, and plain "1" for a single one.
            if (item.getImagesUrl() != null && item.getImagesUrl().size() > 0) {
                noImageHolder.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                imagesCountLayout.setVisibility(View.VISIBLE);
                if (item.getImagesUrl().size() > 1) {
                    imagesCount.setText(String.format("1/%s", item.getImagesUrl().size()));
                } else {
                    imagesCount.setText("1");
                }
                // A fresh pager adapter is built on each bind, so the pages always come from the
                // item now bound to this reused holder.
                viewPager.setAdapter(new ImagePagerAdapter(item));
                // the holder is recycled, so drop listeners left from previously bound items
                viewPager.clearOnPageChangeListeners();
                // The listener captures the item bound here, so the counter total follows that
                // item's photo list.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Turns the zero-based page index into a one-based counter; selecting
                        // position 2 of five photos shows "3/5". Each page change is also logged
                        // to analytics.
                        imagesCount.setText(String.format("%s/%s", (position + 1), item.getImagesUrl().size()));
                        Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": \"Листание фото\"}");
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            } else {
                // Without photos the adapter is cleared, so no pages from the previous item stay
                // in the hidden pager, and the placeholder is shown instead.
                viewPager.setAdapter(null);
                viewPager.setVisibility(View.GONE);
                imagesCountLayout.setVisibility(View.GONE);
                noImageHolder.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(item.getDiscount())) {
                discountLayout.setVisibility(View.VISIBLE);
                discountPercent.setText(item.getDiscount());
            } else {
                discountLayout.setVisibility(View.GONE);
            }

            isAdult.setVisibility(item.isAdult() ? View.VISIBLE : View.GONE);

        }

        @Override
        public void onClick(View v) {
            // Same dispatch as in the other holders. Photo pages made by ImagePagerAdapter also
            // use this holder as their listener; they carry no matching id, so they fall to the
            // default branch and open the ad.
            final MarketListItem listItem = (MarketListItem) mItems.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.in_favorites: {
                    Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": {\"Нажата кнопка\":\"Добавить в избранное\"}}");
                    if (SakhApp.isAccountExists()) {
                        MarketFavoritesController.getInstance().registerListener(new DataLoadListener() {
                            @Override
                            public void onStarted(BaseController controller) {

                            }

                            @Override
                            public void onSucceeded(BaseController controller) {
                                controller.unregisterObserver(this);
                                MarketFavoritesResponse.Data data = (MarketFavoritesResponse.Data) controller.getResult();
                                if (data != null) {
                                    switch (data.getStatus()) {
                                        case Added:
                                            listItem.setInFavorites(true);
                                            break;
                                        case Removed:
                                            listItem.setInFavorites(false);
                                            break;
                                    }
                                    favorite.setImageDrawable(ContextCompat.getDrawable(getContext(), listItem.isFavorite() ? R.drawable.favorite_hart_enable : R.drawable.favorite_hart_disabled_gray));
                                }
                            }

                            @Override
                            public void onFailed(BaseController controller) {
                                controller.unregisterObserver(this);
                                Toast.makeText(getContext(), "Ну удалось добавить в избранное.", Toast.LENGTH_SHORT).show();
                            }
                        })
                                .setFavorites(listItem.getId());
                    } else {
                        ((BaseActivity) getContext()).addNewAccount("com.mivario.account", "com.mivario.account.TOKEN_FULL_ACCESS");
                    }
                    break;
                }
                case R.id.pinned:
                    if (!TextUtils.isEmpty(listItem.getStickText())) {
                        Toast.makeText(getContext(), listItem.getStickText(), Toast.LENGTH_SHORT).show();
                    }
                    Analytics.trackEventToYandex("Объявления", "{\"Элемент списка\": {\"Нажата кнопка\":\"Прикреплено\"}}");
                    break;
                default:
                    onItemClick(listItem);
                    break;
            }
        }

        /**
         * Pager adapter over one item's photo URLs; each page is a plain ImageView that also
         * serves as its own page key.
         */
        class ImagePagerAdapter extends PagerAdapter {

            private final MarketListItem marketListItem;

            public ImagePagerAdapter(MarketListItem marketListItem) {
                this.marketListItem = marketListItem;
            }

            @Override
            public int getCount() {
                // A null URL list gives zero pages, so the pager shows nothing rather than
                // failing.
                return marketListItem.getImagesUrl() != null ? marketListItem.getImagesUrl().size() : 0;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built in code with the enclosing holder as their click listener, so
                // tapping a photo opens the ad just as tapping the card does.
                ImageView imageView = new ImageView(getContext());
                imageView.setOnClickListener(StreamItemHolder.this);
                // The view is inserted at index 0. Its order among the container's children does
                // not matter, because the pager matches pages to positions through
                // isViewFromObject.
                container.addView(imageView, 0);
                // Adult ads get the same blur here as their thumbnails get in the other layouts.
                if (marketListItem.isAdult()) {
                    GlideApp.with(getContext())
                            .load(marketListItem.getImagesUrl().get(position))
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .transform(new BlurTransformation(40, 1))
                            .into(imageView);
                } else {
                    GlideApp.with(getContext())
                            .load(marketListItem.getImagesUrl().get(position))
                            .placeholder(R.drawable.image_loader_placeholder)
                            .centerCrop()
                            .into(imageView);
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView returned by instantiateItem, so removing it undoes
                // that add.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity is enough because instantiateItem returns the page view itself as the
                // key.
                return view == object;
            }
        }
    }

    /**
     * Holder for a row whose content is a nested RecyclerView listing the omonims of one
     * MarketOmonimsItem.
     */
    class OmonimsItemHolder extends RecyclerView.ViewHolder {
        private RecyclerView omonimsList;

        public OmonimsItemHolder(View itemView) {
            super(itemView);
            omonimsList = (RecyclerView) itemView.findViewById(R.id.omonims_list);
        }

        public void bind(int position) {
            // The row at this position must be a MarketOmonimsItem. A new nested adapter is set on
            // each bind, so a reused holder shows the current row's entries.
            MarketOmonimsItem item = (MarketOmonimsItem) mItems.get(position);
            omonimsList.setAdapter(new OmonimsAdapter(item.getOmonims()));
        }

        class OmonimsAdapter extends RecyclerView.Adapter<OmonimsAdapter.OmonimItemHolder> {

            /**
             * Shadows the outer mItems: inside this adapter and its holder, mItems means this
             * omonim list, not the main list of rows.
             */
            private ArrayList<MarketOmonim> mItems;

            public OmonimsAdapter(ArrayList<MarketOmonim> items) {
                mItems = items;
            }

            @Override
            public OmonimItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new OmonimItemHolder(LayoutInflater.from(parent
                        .getContext()).inflate(R.layout.item_market_omonim, parent, false));
            }

            @Override
            public void onBindViewHolder(OmonimItemHolder holder, int position) {
                holder.bind(mItems.get(position));
            }

            @Override
            public int getItemCount() {
                // The list passed to the constructor must not be null, since its size is read
                // directly.
                return mItems.size();
            }

            /**
             * Holder for one omonim entry with a title, a description and a logo; the whole row
             * view is clickable.
             */
            class OmonimItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

                private TextView omonimTitle;
                private TextView omonimDescription;
                private ImageView omonimImage;

                public OmonimItemHolder(View itemView) {
                    super(itemView);
                    omonimTitle = (TextView) itemView.findViewById(R.id.omonim_title);
                    omonimDescription = (TextView) itemView.findViewById(R.id.omonim_description);
                    omonimImage = (ImageView) itemView.findViewById(R.id.omonim_image);
                    itemView.setOnClickListener(this);
                }

                public void bind(MarketOmonim omonim) {
                    omonimTitle.setText(omonim.getTitle());
                    omonimDescription.setText(omonim.getDescription());
                    // A non-empty logo URL loads through Glide with a placeholder and a center
                    // crop; otherwise the no-photo drawable is shown. Both branches set FIT_XY, so
                    // the scale type does not carry over from a previous entry.
                    if (!TextUtils.isEmpty(omonim.getLogo())) {
                        omonimImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        GlideApp.with(getContext())
                                .load(omonim.getLogo())
                                .placeholder(R.drawable.image_loader_placeholder)
                                .centerCrop()
                                .into(omonimImage);
                    } else {
                        omonimImage.setImageResource(R.drawable.ic_no_photo);
                        omonimImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }

                @Override
                public void onClick(View v) {
                    // mItems here resolves to the nested adapter's list, so the position indexes
                    // the omonims, and the chosen entry is passed up to the outer
                    // onItemOmonimClick.
                    onItemOmonimClick(mItems.get(getAdapterPosition()));
                }
            }
        }
    }
}
