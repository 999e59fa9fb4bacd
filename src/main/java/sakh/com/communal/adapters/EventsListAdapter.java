/*
 * Shows event cards in a RecyclerView built on an advert-aware base adapter. Each card gets an
 * image, a category, a title and optional HTML text. animateTo updates the shown list to match a
 * new one in three passes: removals, then additions, then moves. Each change is reported as its
 * own animated notification, not as a full reset. The passes share the inherited mItems list and
 * must run in this order, because additions and moves rely on indices that assume unwanted items
 * are already gone.
 */
package sakh.com.communal.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;
import java.util.List;

import sakh.com.communal.models.EventItem;
import sakh.com.main.GlideApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.recyclers.items.Item;

public class EventsListAdapter extends RecyclerAdapterWithAdvert {


    /**
     * The items go to the base adapter's addItems straight after construction, so they are shown
     * from the first layout pass.
     */
    public EventsListAdapter(Context context, ArrayList<EventItem> items) {
        super(context);
        addItems(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new EventItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_communal_event, parent, false));
    }

    /**
     * typedPosition is ignored, and bind reads mItems by the raw adapter position.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int typedPosition) {
        ((EventItemHolder) viewHolder).bind(position);
    }

    /**
     * Relocates one item and reports a move, so RecyclerView animates it instead of rebinding. For
     * example, moving from 4 to 1 shifts the items that were at 1 to 3 down by one.
     */
    void moveItem(int fromPosition, int toPosition) {
        final Item item = getItems().remove(fromPosition);
        mItems.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void animateTo(List<? extends Item> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Walks backwards so that removing index i does not shift the indices still to be visited.
     * Membership is decided by Item equals.
     */
    private void applyAndAnimateRemovals(List<? extends Item> newModels) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final Item model = mItems.get(i);
            if (!newModels.contains(model)) {
                removeItem(model);
            }
        }
    }

    /**
     * Goes in ascending order, so by step i every earlier model is already in mItems and index i
     * is within the list size, given no duplicates.
     */
    private void applyAndAnimateAdditions(List<? extends Item> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Item model = newModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Goes from the last target position to the first and moves each model whose current index
     * differs, leaving mItems in the order of newModels.
     */
    private void applyAndAnimateMovedItems(List<? extends Item> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Item model = newModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private class EventItemHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mCategory;
        private TextView mTitle;
        private TextView mText;

        public EventItemHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mCategory = itemView.findViewById(R.id.category);
            mTitle = itemView.findViewById(R.id.title);
            mText = itemView.findViewById(R.id.text);
        }

        /**
         * Holders are recycled, so the text view's visibility is set on both branches. Null or
         * empty text hides the view with GONE, which leaves no blank gap in the card.
         */
        public void bind(int position) {
            EventItem item = (EventItem) mItems.get(position);
            GlideApp.with(getContext()).load(item.getImage()).centerCrop().into(mImage);
            mCategory.setText(item.getCategory());
            mTitle.setText(item.getTitle());
            if (!TextUtils.isEmpty(item.getText())) {
                mText.setVisibility(View.VISIBLE);
                // From API 24 the flag-taking fromHtml is used; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mText.setText(Html.fromHtml(item.getText(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mText.setText(Html.fromHtml(item.getText()));
                }
            } else {
                mText.setVisibility(View.GONE);
            }
        }
    }
}
