/*
 * Marks a response as an error and returns its message as content. Gson can also fill a list of
 * follow-up actions, each with a title and action URL, from error_actions.
 */
package sakh.com.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ErrorResponse extends BaseResponse {

    public static final int USER_ACTIVATION_NEEDED_ERROR_CODE = 3112;

    @SerializedName("error_actions")
    private ArrayList<ErrorAction> mErrorActions;

    public ErrorResponse(String errorMessage) {
        mIsError = true;
        mErrorMessage = errorMessage;
    }

    public ErrorResponse(int errorCode, String errorMessage) {
        mIsError = true;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String getContent() {
        return getErrorMessage();
    }

    public ArrayList<ErrorAction> getErrorActions() {
        return mErrorActions;
    }

    public static class ErrorAction {
        @SerializedName("title")
        private String mTitle;

        @SerializedName("action_url")
        private String mActionUrl;

        public String getTitle() {
            return mTitle;
        }

        public String getActionUrl() {
            return mActionUrl;
        }
    }
}
