/*
 * Binds one market listing to a start-screen row. It loads the image with Glide or shows a
 * fallback icon, fills in the title and price, and sets a click handler that opens the listing's
 * details and logs an analytics event. The constructor looks up the child views once and stores
 * the image's layout scale type. Each bind with an image restores that scale type, because the
 * no-image branch switches the view to CENTER.
 */
package sakh.com.start.adapters.viewholders.market;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.main.GlideApp;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.market.ItemMarket;

public class MarketItemViewHolder extends StartItemViewHolder<ItemMarket> {

    private final ImageView mImage;
    private final ImageView.ScaleType mImageScaleType;
    private final TextView mTitle;
    private final TextView mPrice;

    public MarketItemViewHolder(Context context, View view) {
        super(context, view);
        mImage = view.findViewById(R.id.image);
        // Read before any bind, so a recycled row that last showed the fallback icon can get its
        // original scale type back.
        mImageScaleType = mImage.getScaleType();
        mTitle = view.findViewById(R.id.title);
        mPrice = view.findViewById(R.id.price);
    }

    @Override
    public void bindView(final ItemMarket item) {
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            mImage.setVisibility(View.VISIBLE);
            mImage.setScaleType(mImageScaleType);
            GlideApp.with(getContext()).load(item.getImageUrl()).into(mImage);
        } else {
            // Cancels any Glide request still pending for this recycled view, so an earlier item's
            // image cannot load over the fallback icon.
            GlideApp.with(getContext()).clear(mImage);
            mImage.setScaleType(ImageView.ScaleType.CENTER);
            mImage.setImageResource(R.drawable.ic_no_photo);
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            mTitle.setText(item.getTitle());
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getPrice())) {
            mPrice.setText(item.getPrice());
            mPrice.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the price's space in the layout, whereas a missing title uses GONE
            // and collapses.
            mPrice.setVisibility(View.INVISIBLE);
        }

        // Reassigned on each bind so the lambda captures the current item; otherwise a recycled
        // row would open an earlier item's id.
        itemView.setOnClickListener(v -> {

            getContext().startActivity(new Intent(getContext(), MarketDetailsActivity.class)
                    .putExtra("ads_id", item.getId()));

            Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
                put(ListItemType.MarketSection.toTitle(), "Переход к объявлению");
            }});
        });
    }
}
