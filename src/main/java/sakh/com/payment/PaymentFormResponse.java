package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Класс для хранения ответа с шагом формы платежа.
 */
public class PaymentFormResponse extends BaseResponse
{
    /**
     * Данные шага формы платежа.
     */
    @SerializedName("content")
    private PaymentFormStep mPaymentFormStep;

    /**
     * Возвращает данные шага формы платежа.
     *
     * @return Данные шага формы платежа.
     */
    @Override
    public PaymentFormStep getContent()
    {
        // Covariant override. Returns null when the response has no "content" object.
        return mPaymentFormStep;
    }
}
