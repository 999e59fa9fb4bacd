/*
 * Event states that Gson reads from JSON by their lowercase names; Unknown has no such name and is
 * EventItem's starting status.
 */
package sakh.com.afisha;

import com.google.gson.annotations.SerializedName;

public enum EventStatus {
    @SerializedName("on")
    On,
    @SerializedName("off")
    Off,
    @SerializedName("cancelled")
    Cancelled,
    @SerializedName("postponed")
    Postponed,
    @SerializedName("rescheduled")
    Rescheduled,
    Unknown,
}
