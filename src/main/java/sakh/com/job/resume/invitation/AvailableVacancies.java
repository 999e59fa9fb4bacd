/*
 * Wraps the "availableVacancies" JSON array. The list is null when that key is absent, and the
 * invite screen checks for that.
 */
package sakh.com.job.resume.invitation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AvailableVacancies {

    @SerializedName("availableVacancies")
    private ArrayList<VacancyToInvite> list;

    public ArrayList<VacancyToInvite> getList() {
        return list;
    }
}
