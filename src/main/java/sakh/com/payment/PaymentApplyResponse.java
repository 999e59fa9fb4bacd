package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Класс для реализации ответа после применения платежа.
 */
public class PaymentApplyResponse extends BaseResponse
{
    /**
     * Данные платежа после применения.
     */
    @SerializedName("content")
    private PaymentApply mPaymentApply;

    /**
     * Возвращает данные применения платежа.
     *
     * @return Данные применения платежа.
     */
    @Override
    public PaymentApply getContent()
    {
        // Covariant override of the base getter. Returns null when the response has no "content"
        // object.
        return mPaymentApply;
    }
}
