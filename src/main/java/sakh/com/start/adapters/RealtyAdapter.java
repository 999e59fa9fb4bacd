/*
 * Shows ItemRealty entries in a RecyclerView through the RecyclerAdapterWithAdvert base. Both
 * constructors only feed items to addItems, one from a list and one from a section's getItems.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.realty.RealtyItemViewHolder;
import sakh.com.start.models.ItemTabSection;
import sakh.com.start.models.realty.ItemRealty;

public class RealtyAdapter extends RecyclerAdapterWithAdvert {

    public RealtyAdapter(Context context, final ArrayList<ItemRealty> items) {
        super(context);
        addItems(items);
    }

    public RealtyAdapter(Context context, ItemTabSection section) {
        super(context);
        addItems(section.getItems());
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches row views itself.
        return new RealtyItemViewHolder(
                parent.getContext(),
                LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_realty,
                        parent, false));
    }

    /**
     * Binds the item at the row's position; the cast holds because onCreateItemViewHolder only
     * makes RealtyItemViewHolder instances.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        ((RealtyItemViewHolder) holder).bind(mItems.get(position));
    }

}
