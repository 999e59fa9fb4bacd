/*
 * Maps the lowercase JSON values "on", "off", "send" and "work" to resume status constants for
 * Gson.
 */
package sakh.com.job.resume;

import com.google.gson.annotations.SerializedName;

public enum ResumeStatus {
    @SerializedName("on")
    On,
    @SerializedName("off")
    Off,
    @SerializedName("send")
    Send,
    @SerializedName("work")
    Work
}
