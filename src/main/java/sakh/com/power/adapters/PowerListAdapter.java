/*
 * Shows PowerItem rows whose text is HTML in a RecyclerAdapterWithAdvert. animateTo changes the
 * current list to match a new one by removing, adding and moving rows. It reports each step to
 * RecyclerView, so the changes animate instead of being redrawn all at once.
 */
package sakh.com.power.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.power.models.PowerItem;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;

/**
 * Lists PowerItem rows, with their HTML text, on top of RecyclerAdapterWithAdvert.
 */
public class PowerListAdapter extends RecyclerAdapterWithAdvert {

    public PowerListAdapter(Context context, ArrayList<PowerItem> items) {
        super(context);
        addItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new PowerItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_power, parent, false));
    }

    /**
     * The row is bound by position in mItems; typedPosition is not used.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int typedPosition) {
        ((PowerItemHolder) holder).bind(position);
    }

    void moveItem(int fromPosition, int toPosition) {
        final Item item = getItems().remove(fromPosition);
        mItems.add(toPosition, item);
        // The move is reported after the list has changed, so the RecyclerView notice matches the
        // new contents.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removals first, then additions at their target index, then moves, all matched with equals.
     */
    public void animateTo(List<? extends Item> items) {
        // Walks backwards so that removing an item never shifts an index that has not been visited
        // yet.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final Item item = mItems.get(i);
            if (!items.contains(item)) {
                removeItem(item);
            }
        }
        // Inserts each new item at its target index in order; for example, [A, C] with target [A,
        // B, C] gets B at 1.
        for (int i = 0, count = items.size(); i < count; i++) {
            final Item item = items.get(i);
            if (!mItems.contains(item)) {
                addItem(i, item);
            }
        }
        // Moves from the end toward the front. For example, [B, A] with target [A, B]: B is found
        // at 0 and moved to 1, and then A already sits at 0.
        for (int toPosition = items.size() - 1; toPosition >= 0; toPosition--) {
            final int fromPosition = mItems.indexOf(items.get(toPosition));
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private class PowerItemHolder extends RecyclerView.ViewHolder {
        private final TextView mText;

        PowerItemHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
        }

        void bind(int position) {
            PowerItem item = (PowerItem) mItems.get(position);
            // From API 24 on, the mode argument is required, and legacy mode keeps the older
            // line-break behaviour; earlier versions only have the one-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mText.setText(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mText.setText(Html.fromHtml(item.getText()));
            }
        }
    }
}
