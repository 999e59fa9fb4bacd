/*
 * One vacancy that can be offered: position labels its radio button, and id is posted when that
 * button is chosen.
 */
package sakh.com.job.resume.invitation;

import com.google.gson.annotations.SerializedName;

public class VacancyToInvite {

    @SerializedName("id")
    private int id;

    @SerializedName("position")
    private String position;

    public int getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }
}
