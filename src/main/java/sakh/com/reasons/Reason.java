/*
 * Gson model of one complaint reason: its id, the label shown in the list, whether a comment must
 * be entered, and the hint for that comment field. A missing textInputRequired key leaves the
 * comment optional.
 */
package sakh.com.reasons;

import com.google.gson.annotations.SerializedName;

public class Reason {
    @SerializedName(value = "id")
    private int mId;

    @SerializedName(value = "label")
    private String mTitle;

    @SerializedName(value = "textInputRequired")
    private boolean mCommentRequired;

    @SerializedName(value = "textInputLabel")
    private String mCommentHint;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isCommentRequired() {
        return mCommentRequired;
    }

    public String getCommentHint() {
        return mCommentHint;
    }
}
