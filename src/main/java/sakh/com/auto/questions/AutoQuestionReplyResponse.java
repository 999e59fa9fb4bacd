/*
 * Response envelope for the answer request. Its content key is parsed into an AutoQuestionReply,
 * which getContent returns through a narrower return type.
 */
package sakh.com.auto.questions;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class AutoQuestionReplyResponse extends BaseResponse {

    @SerializedName("content")
    private AutoQuestionReply mAutoQuestionReply;

    @Override
    public AutoQuestionReply getContent() {
        return mAutoQuestionReply;
    }
}
