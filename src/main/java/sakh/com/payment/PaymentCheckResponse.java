package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

import sakh.com.main.BaseResponse;

/**
 * Класс для хранения ответа на запрос данных платежа.
 */
public class PaymentCheckResponse extends BaseResponse
{
    /**
     * Данные проверки платежа.
     */
    @SerializedName("content")
    private PaymentCheck mPaymentCheck;

    /**
     * Возвращает данные проверки платежа.
     *
     * @return Данные проверки платежа.
     */
    @Override
    public PaymentCheck getContent()
    {
        // Covariant override. A null content is shown by the fragment as an error.
        return mPaymentCheck;
    }
}
