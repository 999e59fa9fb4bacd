/*
 * Gson model of the answer the server returns after a reply is posted: its id and text.
 */
package sakh.com.auto.questions;

import com.google.gson.annotations.SerializedName;

public class AutoQuestionReply {

    @SerializedName("id")
    private int mId;

    @SerializedName("answer")
    private String mAnswerText;

    public int getId() {
        return mId;
    }

    public String getAnswerText() {
        return mAnswerText;
    }

}
