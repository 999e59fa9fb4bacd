/*
 * Shows a list of advert groups, each as a row with a title and one tappable text link per advert
 * in the group. Rows are inflated from item_adverse_list, and each bind rebuilds the links and
 * reports every advert's impression through AdverseTracking.
 */
package sakh.com.adverse.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.adverse.AdverseTracking;
import sakh.com.adverse.models.AdverseData;
import sakh.com.adverse.models.AdverseItem;
import sakh.com.utils.AndroidUtils;

public class AdverseListAdapter extends RecyclerView.Adapter<AdverseListAdapter.AdverseItemHolder> {
    /**
     * The caller's list itself, stored without a copy; each position indexes straight into it.
     */
    private ArrayList<AdverseItem> mItems;

    public AdverseListAdapter(ArrayList<AdverseItem> items) {
        mItems = items;
    }

    @Override
    public AdverseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdverseItemHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_adverse_list, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final AdverseItemHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class AdverseItemHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private LinearLayout container;

        public AdverseItemHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.container);

            // When the row sits in a FlexboxLayoutManager, a shrink factor of zero keeps the row
            // at its own width instead of squeezing it to fit a single non-wrapping line.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams flexboxLayoutParams = (FlexboxLayoutManager.LayoutParams) layoutParams;
                flexboxLayoutParams.setFlexShrink(0.0f);
            }
        }

        private void bind(AdverseItem item) {
            title.setText(item.getTitle());
            // Holders are reused, so links from the previously bound group are removed first;
            // without this a recycled row would keep the old links and append the new ones after
            // them.
            container.removeAllViews();
            for (AdverseData data : item.getItems()) {
                TextView button = new TextView(itemView.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // 12 units of horizontal and 4 of vertical margin, each converted by toDpi with
                // the row's context.
                params.setMargins(AndroidUtils.toDpi(itemView.getContext(), 12), AndroidUtils.toDpi(itemView.getContext(), 4), AndroidUtils.toDpi(itemView.getContext(), 12), AndroidUtils.toDpi(itemView.getContext(), 4));
                button.setLayoutParams(params);
                button.setTextColor(Color.BLACK);
                button.setText(data.getAdvertTitle());
                // Opens the advert URL with ACTION_VIEW, leaving the system to choose the handling
                // app.
                button.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.getAdvertUrl()));
                    itemView.getContext().startActivity(intent);
                });
                container.addView(button);
                // Runs on every bind, but AdverseTracking sends the counter request only while the
                // advert object is neither viewed nor in progress.
                AdverseTracking.track(data);
            }
        }
    }
}
