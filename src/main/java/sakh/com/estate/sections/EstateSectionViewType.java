/*
 * Layouts a section can ask for its items, mapped from the annotated JSON strings.
 */
package sakh.com.estate.sections;

import com.google.gson.annotations.SerializedName;

public enum EstateSectionViewType {
    @SerializedName("listVertical")
    LIST_VERTICAL,

    @SerializedName("listStream")
    LIST_STREAM,

    @SerializedName("grid")
    GRID
}
