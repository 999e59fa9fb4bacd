/*
 * Binds one event entry on the start screen. The image is loaded with Glide from its URL, and the
 * age, event type and title views are shown only when their strings are non-empty. Tapping the row
 * opens EventActivity with the title and id as extras. It then records an analytics event under
 * the afisha section's title.
 */
package sakh.com.start.adapters.viewholders.afisha;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivario.app.R;

import java.util.HashMap;

import sakh.com.afisha.EventActivity;
import sakh.com.analytics.Analytics;
import sakh.com.main.GlideApp;
import sakh.com.start.adapters.viewholders.StartItemViewHolder;
import sakh.com.start.models.ListItemType;
import sakh.com.start.models.afisha.ItemAfisha;

public class AfishaItemViewHolder extends StartItemViewHolder<ItemAfisha> {
    private final ImageView mImage;
    private final TextView mEventType;
    private final TextView mAge;
    private final TextView mTitle;

    public AfishaItemViewHolder(Context context, View itemView) {
        super(context, itemView);
        mImage = (ImageView) itemView.findViewById(R.id.image);
        mEventType = (TextView) itemView.findViewById(R.id.event_type);
        mAge = (TextView) itemView.findViewById(R.id.age);
        mTitle = (TextView) itemView.findViewById(R.id.title);
    }

    @Override
    public void bindView(ItemAfisha item) {
        // Every field sets its visibility in both branches, because a recycled holder may still
        // show the state of its previous item. A missing image uses INVISIBLE, so the row keeps
        // the image's space, while the text fields collapse with GONE.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            mImage.setVisibility(View.VISIBLE);
            GlideApp
                    .with(getContext())
                    .load(item.getImageUrl())
                    .into(mImage);
        } else {
            mImage.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(item.getAge())) {
            mAge.setVisibility(View.VISIBLE);
            mAge.setText(item.getAge());
        } else {
            mAge.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getEventType())) {
            mEventType.setText(item.getEventType());
            mEventType.setVisibility(View.VISIBLE);
        } else {
            mEventType.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            mTitle.setText(item.getTitle());
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        // The listener captures the item bound here, and each bind replaces it. A recycled row
        // therefore opens the event it currently shows. The title and id are sent as "event_name"
        // and "event_id".
        itemView.setOnClickListener((v) -> {
            getContext().startActivity(new Intent(getContext(), EventActivity.class)
                    .putExtra("event_name", item.getTitle())
                    .putExtra("event_id", item.getId()));

            // This is double-brace initialisation: an anonymous HashMap subclass whose initializer
            // adds one entry, mapping the afisha section title to the action label.
            Analytics.trackEventToYandex("Главная", new HashMap<String, Object>() {{
                put(ListItemType.AfishaSection.toTitle(), "Переход к событию");
            }});
        });
    }
}
