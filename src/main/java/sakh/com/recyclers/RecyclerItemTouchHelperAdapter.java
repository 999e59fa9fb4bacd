package sakh.com.recyclers;

/**
 * An adapter whose rows can be dragged to a new place and swiped away.
 */
public interface RecyclerItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
