/*
 * Binds one classified-ad entry on the start screen with an image, title and price. A missing
 * image is replaced by a centred no-photo drawable. Otherwise the image is loaded with Glide,
 * showing a placeholder until it arrives. Tapping the row picks the details screen from the item's
 * type and logs an analytics event under the auto section's title.
 */
package sakh.com.start.adapters.viewholders.auto;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.analytics.Analytics;
import sakh.com.auto.AutoDetailsActivity;
import sakh.com.main.GlideApp;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.auto.ItemAuto;

public class AutoItemViewHolder extends StartItemViewHolder<ItemAuto> {
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPrice;
    /**
     * This is the scale type the layout declares, captured once in the constructor. The no-photo
     * branch switches to CENTER, so a later item with a real image needs this value to restore the
     * original scaling.
     */
    private final ImageView.ScaleType mImageScaleType;

    public AutoItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mImageScaleType = mImage.getScaleType();
        mTitle = (TextView) itemView.findViewById(R.id.title);
        mPrice = (TextView) itemView.findViewById(R.id.price);
    }

    @Override
    public void bindView(ItemAuto item) {

        // Null and empty URLs are treated alike: both get the centred no-photo drawable instead of
        // a network load.
        if (item.getImageUrl() == null || item.getImageUrl().length() == 0) {
            mImage.setScaleType(ImageView.ScaleType.CENTER);
            mImage.setImageResource(R.drawable.ic_no_photo);
        } else {
            mImage.setVisibility(View.VISIBLE);
            mImage.setScaleType(mImageScaleType);
            GlideApp
                    .with(getContext())
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.image_loader_placeholder)
                    .into(mImage);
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
            // A missing price uses INVISIBLE so the row keeps its height, while a missing title
            // collapses with GONE.
            mPrice.setVisibility(View.INVISIBLE);
        }

        // AutoItem opens AutoDetailsActivity and MarketItem opens MarketDetailsActivity, both with
        // the id under "ads_id". Any other type leaves intent null.
        itemView.setOnClickListener((v) -> {
            android.content.Intent intent = null;
            if (item.getType() == ListItemType.AutoItem) {
                intent = new Intent(getContext(), AutoDetailsActivity.class)
                        .putExtra("ads_id", item.getId());
            } else if (item.getType() == ListItemType.MarketItem) {
                intent = new Intent(getContext(), MarketDetailsActivity.class)
                        .putExtra("ads_id", item.getId());
            }

            // The analytics event is logged before the null check, so it is recorded even when the
            // item type starts no activity.
            Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
                put(ListItemType.AutoSection.toTitle(), "Переход к объявлению");
            }});

            if (intent != null) {
                getContext().startActivity(intent);
            }
        });
    }
}
