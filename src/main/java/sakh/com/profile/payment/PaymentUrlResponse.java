/*
 * Gson model of the payment URL reply: the JSON "content" field lands in mPaymentUrl and is
 * returned by getContent().
 */
package sakh.com.profile.payment;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

public class PaymentUrlResponse extends BaseResponse {

    @SerializedName("content")
    private String mPaymentUrl;

    @Override
    public String getContent() {
        return mPaymentUrl;
    }
}
