package sakh.com.recyclers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups (ListItem.HEADER) whose children (ListItem.CHILD, the items right after a
 * group) show only while the group is expanded; items of any other type always show. Groups start
 * collapsed. Holders read their rows from visibleItems, indexed by adapter position.
 */
public abstract class RecyclerExpandableAdapter<T extends RecyclerExpandableAdapter.ListItem>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ListItem {
        public static final int HEADER = 1000;
        public static final int CHILD = 1001;

        public final int ItemType;

        public ListItem(int itemType) {
            ItemType = itemType;
        }
    }

    protected final Context mContext;
    private List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    private final List<T> expandedGroups = new ArrayList<>();

    public RecyclerExpandableAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<T> items) {
        allItems = items;
        expandedGroups.clear();
        updateVisibleItems();
        notifyDataSetChanged();
    }

    protected View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).ItemType;
    }

    public boolean isExpanded(int position) {
        return expandedGroups.contains(visibleItems.get(position));
    }

    /**
     * MODE_NORMAL lets several groups stay expanded; MODE_ACCORDION keeps at most one, as if
     * every toggle passed collapseOthers.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACCORDION = 1;
    private int mMode = MODE_NORMAL;

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Expands the group at the position, or collapses it when it is expanded; collapseOthers
     * closes every other group first. Returns whether the group is expanded now.
     */
    public boolean toggleExpandedItems(int position, boolean collapseOthers) {
        T group = visibleItems.get(position);
        boolean expand = !expandedGroups.contains(group);
        if (collapseOthers || mMode == MODE_ACCORDION)
            expandedGroups.clear();
        if (expand)
            expandedGroups.add(group);
        else
            expandedGroups.remove(group);
        updateVisibleItems();
        notifyDataSetChanged();
        return expand;
    }

    private void updateVisibleItems() {
        List<T> visible = new ArrayList<>();
        boolean groupOpen = false;
        for (T item : allItems) {
            if (item.ItemType == ListItem.HEADER)
                groupOpen = expandedGroups.contains(item);
            if (item.ItemType != ListItem.CHILD || groupOpen)
                visible.add(item);
        }
        visibleItems = visible;
    }

    public static void openArrow(View view) {
        view.animate().rotation(90).setDuration(200).start();
    }

    public static void closeArrow(View view) {
        view.animate().rotation(0).setDuration(200).start();
    }
}
