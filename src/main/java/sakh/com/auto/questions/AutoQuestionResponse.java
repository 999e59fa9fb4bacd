/*
 * Response envelope for the ask request, mapping the content key to the one AutoQuestion that
 * getContent returns.
 */
package sakh.com.auto.questions;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class AutoQuestionResponse extends BaseResponse {

    @SerializedName("content")
    private AutoQuestion mAutoQuestion;

    @Override
    public AutoQuestion getContent() {
        return mAutoQuestion;
    }
}
