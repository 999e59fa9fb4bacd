/*
 * Gson model for one status: value is what gets posted to the server, and label is the text shown
 * on its radio button.
 */
package sakh.com.job.main.pages.myresume.statuses;

import com.google.gson.annotations.SerializedName;

public class VisibilityStatus {
    // values for transferring data
    @SerializedName("value")
    private String value;

    // values for user
    @SerializedName("label")
    private String label;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
