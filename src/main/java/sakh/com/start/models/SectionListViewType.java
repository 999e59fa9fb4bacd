/*
 * Lists the layout kinds a section or tab can use for its items, read from "item_view_type" by
 * constant name.
 */
package sakh.com.start.models;

public enum SectionListViewType {
    List_Horizontal,
    List_Vertical,
    Tab_Buttons,
    Grid;

    SectionListViewType() {
    }
}
