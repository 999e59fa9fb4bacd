/*
 * Kinds of estate section, each read from the JSON string in its annotation.
 */
package sakh.com.estate.sections;

import com.google.gson.annotations.SerializedName;

public enum EstateSectionType {
    @SerializedName("Categories")
    CATEGORIES,

    @SerializedName("Ads")
    ADS,

    @SerializedName("Agencies")
    AGENCIES
}
