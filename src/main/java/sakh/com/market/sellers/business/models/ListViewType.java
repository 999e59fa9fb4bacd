package sakh.com.market.sellers.business.models;

/**
 * How a main page section lays out its items, matched by constant name.
 */
public enum ListViewType {
    Grid,
    List_Vertical,
    List_Horizontal
}
