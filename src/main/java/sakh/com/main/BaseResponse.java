package sakh.com.main;

import com.google.gson.annotations.SerializedName;

/**
 * The portal's JSON envelope: {"error": bool, "error_text": "...", "error_code": n, "content": ...}.
 * Each subclass maps "content" (or its own key) to a field of its own type and returns it from
 * getContent(); the deserializers set mIsError and mErrorMessage by reflection on this class.
 */
public abstract class BaseResponse {

    @SerializedName("error")
    protected boolean mIsError;

    @SerializedName("error_text")
    protected String mErrorMessage;

    @SerializedName("error_code")
    protected int mErrorCode;

    public boolean isError() {
        return mIsError;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public abstract Object getContent();
}
