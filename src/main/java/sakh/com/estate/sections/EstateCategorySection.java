/*
 * Section of category items that adds one title, read from the JSON "title" key.
 */
package sakh.com.estate.sections;

import com.google.gson.annotations.SerializedName;

import sakh.com.estate.main.EstateCategoryItem;

public class EstateCategorySection extends EstateSection<EstateCategoryItem> {

    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
