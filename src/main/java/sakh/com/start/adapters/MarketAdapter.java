/*
 * Shows ItemMarket entries in a RecyclerView through the RecyclerAdapterWithAdvert base. Items
 * come either from a list or from a section's getItems, and each row is a MarketItemViewHolder
 * inflated from start_item_market and bound to the item at its position.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.market.MarketItemViewHolder;
import sakh.com.start.models.ItemTabSection;
import sakh.com.start.models.market.ItemMarket;

public class MarketAdapter extends RecyclerAdapterWithAdvert {

    public MarketAdapter(Context context, final ArrayList<ItemMarket> items) {
        super(context);
        addItems(items);
    }

    public MarketAdapter(Context context, ItemTabSection section) {
        super(context);
        addItems(section.getItems());
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so every row this adapter creates uses the market layout.
        return new MarketItemViewHolder(
                parent.getContext(),
                LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_market,
                        parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        ((MarketItemViewHolder) holder).bind(mItems.get(position));
    }

}
