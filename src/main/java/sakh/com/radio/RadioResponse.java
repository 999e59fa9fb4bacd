/*
 * Maps the integer JSON field "result" and returns it boxed from getContent.
 */
package sakh.com.radio;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class RadioResponse extends BaseResponse {
    @SerializedName("result")
    private int result;

    @Override
    public Integer getContent() {
        return result;
    }
}
