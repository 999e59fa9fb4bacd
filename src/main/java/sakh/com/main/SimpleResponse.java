package sakh.com.main;

import com.google.gson.annotations.SerializedName;

/**
 * A response whose content is a message for the user.
 */
public class SimpleResponse extends BaseResponse {

    @SerializedName("content")
    private String mContent;

    @Override
    public String getContent() {
        return mContent;
    }
}
