package sakh.com.recyclers;

/**
 * How an ads list lays out its items; stored in preferences by name.
 */
public enum ViewListType {
    ITEMS_VIEW_LIST,
    ITEMS_VIEW_GRID,
    ITEMS_VIEW_STREAM
}
