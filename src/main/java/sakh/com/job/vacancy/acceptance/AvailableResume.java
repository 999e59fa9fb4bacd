/*
 * Gson target for the "availableResume" array; getList returns null when that key is absent.
 */
package sakh.com.job.vacancy.acceptance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AvailableResume {
    public ArrayList<ResumeForAccept> getList() {
        return list;
    }

    @SerializedName("availableResume")
    private ArrayList<ResumeForAccept> list;
}
