package sakh.com.recyclers;

/**
 * A holder that shows when it is being dragged.
 */
public interface RecyclerItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
