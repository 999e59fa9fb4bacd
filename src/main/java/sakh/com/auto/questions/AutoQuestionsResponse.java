/*
 * Gson response for the questions request: the JSON "content" array is mapped to the AutoQuestion
 * list, which is null when that key is missing.
 */
package sakh.com.auto.questions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sakh.com.main.BaseResponse;

public class AutoQuestionsResponse extends BaseResponse {

    @SerializedName("content")
    private ArrayList<AutoQuestion> mAutoQuestions;

    public ArrayList<AutoQuestion> getContent() {
        return mAutoQuestions;
    }
}
