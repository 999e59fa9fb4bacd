package sakh.com.auto;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Reply to an Action: the id of the ad to reload and an optional message for the user.
 */
public class ActionResponse extends BaseResponse {
    @SerializedName("content")
    private Content mContent;

    @Override
    public Content getContent() {
        return mContent;
    }

    public static class Content {
        @SerializedName("id")
        private String mId;
        @SerializedName("message")
        private String mMessage;

        public String getId() {
            return mId;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
