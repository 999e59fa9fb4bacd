/*
 * Gson model holding notifications in chronological order together with a count, both read from
 * JSON and replaceable through setters.
 */
package sakh.com.job.notifications;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JobAllNotifications {

    /**
     * The count is kept separately from the list size, and nothing here keeps the two in step.
     */
    @SerializedName("chronologicalCount")
    private int chronologicalCount;

    @SerializedName("chronologicalList")
    private List<JobNotification> chronologicalList;

    public int getChronologicalCount() {
        return chronologicalCount;
    }

    public List<JobNotification> getChronologicalList() {
        return chronologicalList;
    }

    public void setChronologicalCount(int chronologicalCount) {
        this.chronologicalCount = chronologicalCount;
    }

    public void setChronologicalList(List<JobNotification> chronologicalList) {
        this.chronologicalList = chronologicalList;
    }
}
