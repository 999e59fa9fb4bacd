/*
 * Gson model of the status list: the statuses in display order, plus selectedIndex, the position
 * of the resume's current status, which the dialog checks at first.
 */
package sakh.com.job.main.pages.myresume.statuses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VisibilityStatusList {
    // values
    @SerializedName("statuses")
    private ArrayList<VisibilityStatus> visibilityStatuses;

    // index of selected status
    @SerializedName("selectedIndex")
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<VisibilityStatus> getVisibilityStatuses() {
        return visibilityStatuses;
    }
}
