/*
 * Holds one event entry parsed by Gson from the listing JSON, together with two fields filled in
 * later: the section name and a loaded image bitmap.
 */
package sakh.com.afisha;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import sakh.com.recyclers.items.ItemWithAdvert;

public class EventItem extends ItemWithAdvert {

    @SerializedName("ID")
    private String mEventId;

    @SerializedName("Name")
    private String mEventName;

    @SerializedName("Img")
    private String mEventUrlImage;

    @SerializedName("Desc")
    private String mEventDescription;

    @SerializedName("Rating")
    private Rating mEventRating;

    @SerializedName("Age")
    private String mAge;

    /**
     * Starts as Unknown, which stays in place whenever Gson does not write this field.
     */
    @SerializedName("status")
    private EventStatus mStatus = EventStatus.Unknown;

    @SerializedName("statusTitle")
    private String mStatusTitle;

    @SerializedName("statusColor")
    private String mStatusColor;

    @SerializedName("Comments")
    private int mCommentsCount;

    @SerializedName("tickets_url")
    private String mTicketsUrl;

    @SerializedName("type")
    private String mEventType;

    /**
     * Has no JSON name of its own; EventsController sets it to the name of the partition the event
     * arrived in.
     */
    private String mSection;
    /**
     * Marked transient, so Gson skips it both when parsing and when serializing; it only holds an
     * image set at runtime.
     */
    private transient Bitmap mEventImage;

    public String getEventId() {
        return mEventId;
    }

    public void setSection(String section) {
        mSection = section;
    }

    public String getName() {
        return mEventName;
    }

    public String getUrlImage() {
        return mEventUrlImage;
    }

    public String getSection() {
        return mSection;
    }

    public String getDescription() {
        return mEventDescription;
    }

    public Rating getEventRating() {
        return mEventRating;
    }

    public void setEventImage(Bitmap eventImage) {
        mEventImage = eventImage;
    }

    public Bitmap getEventImage() {
        return mEventImage;
    }

    /**
     * Vote count and rating value for an event; the no-argument constructor gives 0 and 0.
     */
    public static class Rating {
        private int mVoices;
        private int mRating;

        public Rating() {
            mVoices = 0;
            mRating = 0;
        }

        public Rating(int voices, int rating) {
            this.mVoices = voices;
            this.mRating = rating;
        }

        public int getVoices() {
            return mVoices;
        }

        public int getRating() {
            return mRating;
        }
    }

    public String getAge() {
        return mAge;
    }

    public int getCommentsCount() {
        return mCommentsCount;
    }

    public String getTicketsUrl() {
        return mTicketsUrl;
    }

    public EventStatus getStatus() {
        return mStatus;
    }

    public String getStatusTitle() {
        return mStatusTitle;
    }

    public String getStatusColor() {
        return mStatusColor;
    }

    public String getEventType() {
        return mEventType;
    }
}
