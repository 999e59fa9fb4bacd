/*
 * Only declares the callback that reports a chosen sort filter and its position.
 */
package sakh.com.main;

public class SortDialog {

    public interface OnSortFilterSelectedListener {
        void onFilter(SortFilter filter, int index);
    }
}
