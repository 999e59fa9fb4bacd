package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Класс для хранения ответа после применения платежа.
 */
public class PaymentApply
{
    /**
     * ID объявления.
     */
    @SerializedName("id")
    private int mAdsId;

    /**
     * Возвращает ID объявления.
     *
     * @return ID объявления.
     */
    public int getAdsId()
    {
        // Stays 0 when the response has no "id" field, because Gson leaves primitives at their
        // defaults.
        return mAdsId;
    }
}
