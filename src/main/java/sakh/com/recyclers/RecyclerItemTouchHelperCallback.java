/*
 * Connects an ItemTouchHelper to a list. Vertical drags and horizontal swipes are reported, by
 * adapter position, to the adapter given at construction. Holders that implement
 * RecyclerItemTouchHelperViewHolder are told when an interaction starts and when it has fully
 * ended. The adapter reorders or removes its own data.
 */
package sakh.com.recyclers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands long-press drags and side swipes of a list to its RecyclerItemTouchHelperAdapter.
 */
public class RecyclerItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final RecyclerItemTouchHelperAdapter mAdapter;

    public RecyclerItemTouchHelperCallback(RecyclerItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Every row may be dragged up or down and swiped either way. START and END follow the
        // layout direction, so they swap sides in right-to-left layouts.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        // The adapter's answer goes back to ItemTouchHelper, which treats true as the row having
        // moved to the target's position.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, so a swipe to either side dismisses the row.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release this is called with the idle state, so the check keeps onItemSelected to the
        // start of a drag or swipe. The instanceof test also skips a null holder.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof RecyclerItemTouchHelperViewHolder)
            ((RecyclerItemTouchHelperViewHolder) viewHolder).onItemSelected();
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs after the interaction and its settle animation finish, so this is where
        // the holder restores its normal look.
        if (viewHolder instanceof RecyclerItemTouchHelperViewHolder)
            ((RecyclerItemTouchHelperViewHolder) viewHolder).onItemClear();
    }
}
