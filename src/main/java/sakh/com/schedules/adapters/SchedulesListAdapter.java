/*
 * Shows schedule rows in a RecyclerView through an advert-aware base adapter, which owns the
 * shared item list `mItems` that both the diffing methods and the view holder read. The
 * constructor hands the initial schedules to `addItems`. `animateTo` brings the current list in
 * line with a new one in three passes: removals, then additions, then moves. Each pass sends a
 * fine-grained change notification, so rows animate instead of the whole list redrawing.
 */
package sakh.com.schedules.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;
import sakh.com.schedules.models.ScheduleItem;

public class SchedulesListAdapter extends RecyclerAdapterWithAdvert {

    public SchedulesListAdapter(Context context, ArrayList<ScheduleItem> schedules) {
        super(context);
        addItems(schedules);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule, parent, false);
        return new ScheduleItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
        ((ScheduleItemHolder) holder).bind(position);
    }

    /**
     * The model is taken out through `getItems()` and reinserted into `mItems` at `toPosition`. A
     * single move notification then lets RecyclerView animate the change instead of rebinding
     * every row.
     */
    void moveItem(int fromPosition, int toPosition) {
        final Item model = getItems().remove(fromPosition);
        mItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters. Removals run first so that the insert positions in the addition pass line
     * up with the shrunk list, and moves run last to fix the ordering. Example: current [A,B,C]
     * and new [C,A]. Removal drops B, leaving [A,C]. Nothing is added. At move position 1, A is
     * found at 0 and moved to give [C,A].
     */
    public void animateTo(List<? extends Item> items) {
        applyAndAnimateRemovals(items);
        applyAndAnimateAdditions(items);
        applyAndAnimateMovedItems(items);
    }

    private void applyAndAnimateRemovals(List<? extends Item> newItems) {
        // Walks backwards so that removing an item never shifts an index that has not been visited
        // yet. Membership uses `contains`, so it depends on `Item.equals`.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final Item model = mItems.get(i);
            if (!newItems.contains(model)) {
                removeItem(model);
            }
        }
    }

    private void applyAndAnimateAdditions(List<? extends Item> newItems) {
        // After removals, every earlier entry of `newItems` is already in `mItems`. So index `i`
        // never exceeds the current size when `addItem` inserts at it.
        for (int i = 0, count = newItems.size(); i < count; i++) {
            final Item model = newItems.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<? extends Item> newItems) {
        // Goes from the last target position down to the first, moving each model that sits at the
        // wrong index. Models not found (index -1) are skipped.
        for (int toPosition = newItems.size() - 1; toPosition >= 0; toPosition--) {
            final Item model = newItems.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private class ScheduleItemHolder extends RecyclerView.ViewHolder {

        private TextView mNumber;
        private TextView mFromTo;
        private TextView mDepartureTime;
        private TextView mArrivalTimeLabel;
        private TextView mArrivalTime;

        public ScheduleItemHolder(View itemView) {
            super(itemView);
            mNumber = itemView.findViewById(R.id.number);
            mFromTo = itemView.findViewById(R.id.from_to);
            mDepartureTime = itemView.findViewById(R.id.departure_time);
            mArrivalTimeLabel = itemView.findViewById(R.id.arrival_time_label);
            mArrivalTime = itemView.findViewById(R.id.arrival_time);
        }

        /**
         * Reads the row from the shared `mItems` by position and casts it, so every item in this
         * adapter must be a `ScheduleItem`. Time strings are parsed as HTML, using the flagged
         * `fromHtml` on API 24+ and the one-argument form below that.
         */
        public void bind(int position) {
            ScheduleItem scheduleItem = (ScheduleItem) mItems.get(position);
            mNumber.setText(scheduleItem.getNumber());
            mFromTo.setText(String.format("%s - %s",
                    scheduleItem.getFrom(), scheduleItem.getTo()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mDepartureTime.setText(Html.fromHtml(scheduleItem.getDepartureTime(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mDepartureTime.setText(Html.fromHtml(scheduleItem.getDepartureTime()));
            }

            // A null or empty arrival time hides both the label and the value. Both branches set
            // visibility because recycled holders keep whatever state the previous row left.
            if (!TextUtils.isEmpty(scheduleItem.getArrivalTime())) {
                mArrivalTimeLabel.setVisibility(View.VISIBLE);
                mArrivalTime.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mArrivalTime.setText(Html.fromHtml(scheduleItem.getArrivalTime(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mArrivalTime.setText(Html.fromHtml(scheduleItem.getArrivalTime()));
                }
            } else {
                mArrivalTimeLabel.setVisibility(View.GONE);
                mArrivalTime.setVisibility(View.GONE);
            }
        }
    }
}
