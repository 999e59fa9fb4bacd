/*
 * Binds one realty listing in search results. The description fills the title, and the row also
 * shows an optional price, an optional image with a loading placeholder, and a city-and-date line,
 * plus a click handler. Missing optional values hide their views with GONE so the row collapses.
 * The row matches the search market row except for the details activity and the analytics section
 * key.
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
import sakh.com.main.Section;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.realty.ItemRealty;

public class SearchRealtyItemViewHolder extends StartItemViewHolder<ItemRealty> {

    private final TextView mTitle;
    private final TextView mPrice;
    private final ImageView mImage;
    private final TextView mCityAndDate;

    public SearchRealtyItemViewHolder(Context context, View view) {
        super(context, view);
        mTitle = view.findViewById(R.id.title);
        mPrice = view.findViewById(R.id.price);
        mImage = view.findViewById(R.id.image);
        mCityAndDate = view.findViewById(R.id.city_and_date);
    }

    @Override
    public void bindView(final ItemRealty item) {
        // Set without any check, so a null description empties the title view but leaves it
        // visible.
        mTitle.setText(item.getDescription());

        if (!TextUtils.isEmpty(item.getPrice())) {
            mPrice.setVisibility(View.VISIBLE);
            mPrice.setText(item.getPrice());
        } else {
            mPrice.setVisibility(View.GONE);
        }

        // Equivalent to TextUtils.isEmpty: a null URL or an empty one hides the image view. The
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

        // Requires both values to be non-null; city "A" and date "B" give "A, B". Either null
        // hides the line, but empty strings are not checked, so an empty city gives ", B".
        if (item.getCity() != null && item.getDateTime() != null) {
            mCityAndDate.setText(String.format("%s, %s", item.getCity(), item.getDateTime()));
            mCityAndDate.setVisibility(View.VISIBLE);
        } else {
            mCityAndDate.setVisibility(View.GONE);
        }

        // This opens EstateDetailsActivity with the realty item's id under "ads_id". The analytics
        // entry is keyed by the realty section title.
        itemView.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), EstateDetailsActivity.class)
                    .putExtra("ads_id", item.getId()));

            // Double-brace initialisation builds anonymous HashMap subclasses. The outer map holds
            // one inner map under the results key, and that inner map maps the section title to
            // the action text.
            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Результаты поиска", new HashMap<String, Object>() {{
                    put(Section.Realty.toTitle(), "Переход к объявлению");
                }});
            }});
        });
    }
}
