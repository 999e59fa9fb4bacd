/*
 * Shows the active search filters as removable chips and reports changes through
 * `SearchFiltersInterface`. The caller owns the filter list and passes it in; the adapter changes
 * that same list in place. Removing a filter also removes the filters that depend on it, matching
 * a filter's `getDepend()` against another's `getFilter()`. The listener is told about the deleted
 * filter with its original position, then gets the resulting list.
 */
package sakh.com.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import java.util.ArrayList;

import sakh.com.utils.Log;

public class SearchFiltersAdapter extends RecyclerView.Adapter<SearchFiltersAdapter.SearchFilterItemHolder> {

    private static final String TAG = "SearchFiltersAdapter";
    
    private Context mContext;
    private ArrayList<SearchFilter> mSearchFilters;
    private SearchFiltersInterface mSearchFiltersInterface;

    public SearchFiltersAdapter(Context context, ArrayList<SearchFilter> searchFilters, SearchFiltersInterface searchFiltersInterface) {
        mContext = context;
        mSearchFilters = searchFilters;
        mSearchFiltersInterface = searchFiltersInterface;
    }

    /**
     * Returns whether a listener was present to receive the current list.
     */
    public boolean notifyFiltersChanged() {
        if (mSearchFiltersInterface != null) {
            mSearchFiltersInterface.onFiltersChanged(mSearchFilters);
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<SearchFilter> getSearchFilters() {
        return mSearchFilters;
    }

    /**
     * Appends the filter, notifies the insert at the last index, then reports the new list.
     */
    public void addSearchFilter(SearchFilter filter) {
        mSearchFilters.add(filter);
        notifyItemInserted(mSearchFilters.size() - 1);
        if (mSearchFiltersInterface != null) {
            Log.i(TAG, "onFiltersChanged");
            mSearchFiltersInterface.onFiltersChanged(mSearchFilters);
        }
    }

    /**
     * True when any filter in the list depends on the given one, which makes the given filter a
     * parent that others rely on.
     */
    private boolean isMasterFilter(SearchFilter searchFilter) {
        boolean isMaster = false;
        for (SearchFilter filter : mSearchFilters) {
            if (filter.isDepended() && filter.getDepend()
                    .equals(searchFilter.getFilter())) {
                isMaster = true;
                break;
            } else {
                isMaster = false;
            }
        }
        return isMaster;
    }

    /**
     * Removes direct dependents of the given filter that have no dependents of their own. The
     * index advances only when nothing was removed, because a removal shifts the next element into
     * slot `i`.
     */
    private void removeSameDependedFilters(SearchFilter searchFilter) {
        int i = 0;
        while (i <= mSearchFilters.size() - 1) {
            SearchFilter filter = mSearchFilters.get(i);
            if (filter.isDepended() && filter.getDepend()
                    .equals(searchFilter.getFilter()) && !isMasterFilter(filter)) {
                int removedFilterPosition = mSearchFilters.indexOf(filter);
                mSearchFilters.remove(filter);
                notifyItemRemoved(removedFilterPosition);
            } else {
                i++;
            }
        }
    }

    /**
     * The position is captured before anything is removed, so `onFilterDelete` gets the filter's
     * original index. Example: with A, then B depending on A, then C depending on B, removing A
     * skips B in the first pass because C depends on B. The cascade then removes A, then B, then
     * C, leaving an empty list.
     */
    public void removeSearchFilter(SearchFilter filter) {
        int removedFilterPosition = mSearchFilters.indexOf(filter);
        removeSameDependedFilters(filter);
        removeSearchFiltersCascade(filter);
        if (mSearchFiltersInterface != null) {
            Log.i(TAG, "onFilterDelete");
            mSearchFiltersInterface.onFilterDelete(filter, removedFilterPosition);
            Log.i(TAG, "onFiltersChanged");
            mSearchFiltersInterface.onFiltersChanged(mSearchFilters);
        }
    }

    /**
     * After removing this filter, recursion follows only the first remaining filter that depends
     * on it, one chain link per level.
     */
    private void removeSearchFiltersCascade(SearchFilter filter) {
        int removedFilterPosition = mSearchFilters.indexOf(filter);
        mSearchFilters.remove(filter);
        // Notified before the recursion, using the position this filter had before its own removal.
        notifyItemRemoved(removedFilterPosition);

        for (SearchFilter dependent : mSearchFilters) {
            if (dependent.isDepended() && dependent.getDepend()
                    .equals(filter.getFilter())) {
                removeSearchFiltersCascade(dependent);
                // The break is needed: the recursive call changes the list while this for-each is
                // iterating it, and continuing would throw `ConcurrentModificationException`.
                break;
            }
        }

    }

    @Override
    public SearchFilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_filter, parent, false);
        return new SearchFilterItemHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchFilterItemHolder holder, int position) {
        holder.onBind(mSearchFilters.get(position));
    }

    @Override
    public int getItemCount() {
        return mSearchFilters.size();
    }

    class SearchFilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView filterName;
        private View filterRemoveButton;

        public SearchFilterItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            filterName = itemView.findViewById(R.id.filter_name);
            filterRemoveButton = itemView.findViewById(R.id.filter_remove_button);
            filterRemoveButton.setOnClickListener(this);
        }

        /**
         * The row's own click is expected to carry the `filter_item` id. Removal is guarded
         * against `NO_POSITION` for a holder that is not bound to an adapter position.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_item:
                    if (mSearchFiltersInterface != null) {
                        Log.i(TAG, "onFilterClick");
                        mSearchFiltersInterface.onFilterClick(
                                mSearchFilters.get(getAdapterPosition()));
                    }
                    break;
                case R.id.filter_remove_button:
                    int removePosition = getAdapterPosition();
                    if (removePosition != RecyclerView.NO_POSITION) {
                        removeSearchFilter(mSearchFilters.get(removePosition));
                    }
                    break;
            }
        }

        public void onBind(SearchFilter searchFilter) {
            filterName.setText(searchFilter.getTitle());
        }
    }
}
