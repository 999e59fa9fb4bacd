/*
 * Shows a list of ItemAfisha entries in a RecyclerView through the RecyclerAdapterWithAdvert base.
 * The constructor hands the items to addItems, and the base then calls onCreateItemViewHolder and
 * onBindItemViewHolder to build and fill the rows.
 */
package sakh.com.start.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.start.adapters.viewholders.afisha.AfishaItemViewHolder;
import sakh.com.start.models.afisha.ItemAfisha;

public class AfishaAdapter extends RecyclerAdapterWithAdvert {

    public AfishaAdapter(Context context, final ArrayList<ItemAfisha> items) {
        super(context);
        addItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder, and the row view is inflated with attachToRoot
        // false because RecyclerView attaches row views itself.
        return new AfishaItemViewHolder(
                parent.getContext(),
                LayoutInflater.from(parent.getContext()).inflate(R.layout.start_item_afisha,
                        parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        ((AfishaItemViewHolder) holder).bind(mItems.get(position));
    }

}
