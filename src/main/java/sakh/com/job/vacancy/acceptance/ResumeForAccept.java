/*
 * One selectable resume: the numeric id sent with a reply and the position shown as its radio
 * label.
 */
package sakh.com.job.vacancy.acceptance;

import com.google.gson.annotations.SerializedName;

public class ResumeForAccept {
    public int getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    @SerializedName("id")
    private int id;
    @SerializedName("position")
    private String position;
}
