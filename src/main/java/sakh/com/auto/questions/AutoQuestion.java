/*
 * Plain Gson model of one question on a sale listing, filled from the JSON keys named in each
 * annotation and read only through getters. AutoQuestionResponse wraps it as the content of the
 * reply to the ask request.
 */
package sakh.com.auto.questions;

import com.google.gson.annotations.SerializedName;

public class AutoQuestion {

    @SerializedName("id")
    private int mQuestionId;

    @SerializedName("sale_id")
    private int mSaleId;

    @SerializedName("user_id")
    private int mUserId;

    @SerializedName("user_nick")
    private String mUserNick;

    /**
     * Both dates stay as the raw strings from the JSON; nothing here parses them or checks their
     * format.
     */
    @SerializedName("created")
    private String mQuestionDate;

    @SerializedName("answered")
    private String mAnsweredDate;

    @SerializedName("is_private")
    private boolean mIsPrivate;

    @SerializedName("question")
    private String mQuestionText;

    @SerializedName("answer")
    private String mAnswerText;

    public int getQuestionId() {
        return mQuestionId;
    }

    public int getSaleId() {
        return mSaleId;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getUserNick() {
        return mUserNick;
    }

    public String getQuestionDate() {
        return mQuestionDate;
    }

    public String getAnsweredDate() {
        return mAnsweredDate;
    }

    public boolean isPrivate() {
        return mIsPrivate;
    }

    public String getQuestionText() {
        return mQuestionText;
    }

    public String getAnswerText() {
        return mAnswerText;
    }

}
