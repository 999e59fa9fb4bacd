/*
 * Callbacks the filter adapter fires: a row tap, one deletion with its original position, and the
 * full list after a change.
 */
package sakh.com.search;

import java.util.ArrayList;

public interface SearchFiltersInterface {
    void onFilterClick(SearchFilter searchFilter);
    void onFilterDelete(SearchFilter searchFilter, int removedFilterPosition);
    void onFiltersChanged(ArrayList<SearchFilter> searchFilters);
}
