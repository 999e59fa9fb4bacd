/*
 * Section of agency items that adds one title, read from the JSON "title" key.
 */
package sakh.com.estate.sections;

import com.google.gson.annotations.SerializedName;

import sakh.com.estate.main.EstateAgencyItem;

public class EstateAgenciesSection extends EstateSection<EstateAgencyItem> {

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
