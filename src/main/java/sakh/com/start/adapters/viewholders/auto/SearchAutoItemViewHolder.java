/*
 * Binds one auto ad in search results, showing its title, price, image and a combined
 * city-and-date line. Tapping the row always opens AutoDetailsActivity with the ad's id. It logs a
 * nested analytics event: the search screen, then search results, then the auto section's title.
 */
package sakh.com.start.adapters.viewholders.auto;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.auto.AutoDetailsActivity;
import sakh.com.main.GlideApp;
import sakh.com.main.Section;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.auto.ItemAuto;

public class SearchAutoItemViewHolder extends StartItemViewHolder<ItemAuto> {

    private final TextView mTitle;
    private final TextView mPrice;
    private final ImageView mImage;
    private final TextView mCityAndDate;

    public SearchAutoItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPrice = (TextView) itemView.findViewById(R.id.price);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mCityAndDate = (TextView) itemView.findViewById(R.id.city_and_date);
    }

    @Override
    public void bindView(ItemAuto item) {
        // Title and price are set directly and their visibility is never changed, so null values
        // simply show empty text.
        mTitle.setText(item.getTitle());
        mPrice.setText(item.getPrice());

        // Unlike the start-screen holder, a missing image collapses the view with GONE instead of
        // showing a no-photo drawable.
        if (item.getImageUrl() == null || item.getImageUrl().length() == 0) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            GlideApp
                    .with(getContext())
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.image_loader_placeholder)
                    .into(mImage);
        }

        // Only null is checked, so empty strings still pass. For example, city "A" and date "B"
        // produce the text "A, B".
        if (item.getCity() != null && item.getDateTime() != null) {
            mCityAndDate.setText(String.format("%s, %s", item.getCity(), item.getDateTime()));
            mCityAndDate.setVisibility(View.VISIBLE);
        } else {
            mCityAndDate.setVisibility(View.GONE);
        }

        itemView.setOnClickListener((v) -> {
            getContext().startActivity(new Intent(getContext(), AutoDetailsActivity.class)
                    .putExtra("ads_id", item.getId()));
            Analytics.trackEventToYandex("Поиск", new HashMap<String, Object>() {{
                put("Результаты поиска", new HashMap<String, Object>() {{
                    put(Section.Auto.toTitle(), "Переход к объявлению");
                }});
            }});
        });
    }
}
