/*
 * Binds one market listing in search results: title, optional price, optional image with a loading
 * placeholder, and a combined city-and-date line. A click opens the listing's details and sends a
 * nested search analytics event. Each optional view is hidden with GONE when its data is missing,
 * so the row collapses instead of leaving blank space.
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
import sakh.com.main.Section;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.market.ItemMarket;

public class SearchMarketItemViewHolder extends StartItemViewHolder<ItemMarket> {

    private final TextView mTitle;
    private final TextView mPrice;
    private final ImageView mImage;
    private final TextView mCityAndDate;

    public SearchMarketItemViewHolder(Context context, View view) {
        super(context, view);
        mTitle = view.findViewById(R.id.title);
        mPrice = view.findViewById(R.id.price);
        mImage = view.findViewById(R.id.image);
        mCityAndDate = view.findViewById(R.id.city_and_date);
    }

    @Override
    public void bindView(final ItemMarket item) {
        // Set without any check, so a null title leaves the view empty but still visible.
        mTitle.setText(item.getTitle());

        if (!TextUtils.isEmpty(item.getPrice())) {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(item.getPrice());
        } else {
            mPrice.setVisibility(View.GONE);
        }

        // Same test as TextUtils.isEmpty: a null URL or an empty one hides the image view. The
        // placeholder shows while Glide loads.
        if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
            mImage.setVisibility(View.VISIBLE);
            GlideApp.with(getContext())
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.image_loader_placeholder)
                    .into(mImage);
        } else {
            mImage.setVisibility(View.GONE);
        }

        // Both parts must be non-null; city "A" and date "B" produce "A, B". Only null is checked,
        // so an empty city gives ", B".
        if (item.getCity() != null && item.getDateTime() != null) {
            mCityAndDate.setText(String.format("%s, %s", item.getCity(), item.getDateTime()));
            mCityAndDate.setVisibility(View.VISIBLE);
        } else {
            mCityAndDate.setVisibility(View.GONE);
        }

        // Uses the same "ads_id" extra key as the start-screen market row, so
        // MarketDetailsActivity receives the item id either way.
        itemView.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), MarketDetailsActivity.class)
                    .putExtra("ads_id", item.getId()));

            // Double-brace initialisation creates anonymous HashMap subclasses. The payload is an
            // outer map holding one inner map under the results key, and that inner map maps the
            // market section title to the action text.
            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Результаты поиска", new HashMap<String, Object>() {{
                    put(Section.Market.toTitle(), "Переход к объявлению");
                }});
            }});
        });
    }
}
