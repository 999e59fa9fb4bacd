/*
 * Binds one realty listing to a start-screen row. It loads the image with Glide or shows a
 * fallback icon with CENTER scaling, uses the description as the title, and hides an empty price
 * or description with GONE. A click opens EstateDetailsActivity with the id under "ads_id" and
 * logs a start-screen event keyed by the realty section title.
 */
package sakh.com.start.adapters.viewholders.realty;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.main.GlideApp;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.realty.ItemRealty;

public class RealtyItemViewHolder extends StartItemViewHolder<ItemRealty> {

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPrice;
    private final ImageView.ScaleType mImageScaleType;

    public RealtyItemViewHolder(Context context, View view) {
        super(context, view);
        mImage = view.findViewById(R.id.image);
        mTitle = view.findViewById(R.id.title);
        mPrice = view.findViewById(R.id.price);
        // Read from the layout before any bind; restored whenever an image URL is present, undoing
        // CENTER scaling left by an earlier no-image bind of this recycled row.
        mImageScaleType = mImage.getScaleType();
    }

    @Override
    public void bindView(final ItemRealty item) {
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            mImage.setVisibility(View.VISIBLE);
            mImage.setScaleType(mImageScaleType);
            GlideApp.with(getContext()).load(item.getImageUrl()).into(mImage);
        } else {
            // Cancels any pending Glide load for this view so an earlier item's image cannot
            // replace the fallback icon after it is set.
            GlideApp.with(getContext()).clear(mImage);
            mImage.setScaleType(ImageView.ScaleType.CENTER);
            mImage.setImageResource(R.drawable.ic_no_photo);
        }

        if (!TextUtils.isEmpty(item.getPrice())) {
            mPrice.setText(item.getPrice());
            mPrice.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the price from the layout, unlike the market row, which keeps its space
            // with INVISIBLE.
            mPrice.setVisibility(View.GONE);
        }

        // The title view shows the description field, and an empty description hides the view.
        if (!TextUtils.isEmpty(item.getDescription())) {
            mTitle.setText(item.getDescription());
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        // Reassigned on each bind so the lambda captures this item rather than one from an earlier
        // bind of the recycled view.
        itemView.setOnClickListener(v -> {

            getContext().startActivity(new Intent(getContext(), EstateDetailsActivity.class)
                    .putExtra("ads_id", item.getId()));

            Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
                put(ListItemType.RealtySection.toTitle(), "Переход к объявлению");
            }});
        });
    }
}
