package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Контейнер для хранения данных платежа.
 */
public class PaymentCheck
{
    /**
     * Номер счета платежа.
     */
    @SerializedName("invoice_id")
    private long mInvoiceId;

    /**
     * Описание платежа.
     */
    @SerializedName("description")
    private String mInvoiceDescription;

    /**
     * Недостаточно средств для проведения платежа.
     */
    @SerializedName("insufficient_funds")
    private boolean mInsufficientFunds;

    /**
     * Текст уведомления.
     */
    @SerializedName("notice")
    private String mNotice;

    /**
     * Ключ платежа.
     */
    @SerializedName("key")
    private String mPaymentKey;

    /**
     * Сумма платежа.
     */
    @SerializedName("amount")
    private int mAmount;

    /**
     * Номер счета пользователя.
     */
    @SerializedName("account")
    private int mAccountId;

    /**
     * Сумма на счете.
     */
    @SerializedName("purse")
    private int mPurse;

    /**
     * Ссылка для перехода к пополнению баланса.
     */
    @SerializedName("recharge_link")
    private String mRechargeLink;

    /**
     * Возвращает номер счета платежа.
     *
     * @return Номер счета платежа.
     */
    public long getInvoiceId()
    {
        // Stored as a long, while the amount, account and purse fields are int. The fragment shows
        // it in the confirmation title.
        return mInvoiceId;
    }

    /**
     * Возвращает описание платежа.
     *
     * @return Описание платежа.
     */
    public String getInvoiceDescription()
    {
        return mInvoiceDescription;
    }

    /**
     * Проверка наличия средств на счете.
     *
     * @return true, если недостаточно средств для проведения платежа, иначе false.
     */
    public boolean isInsufficientFunds()
    {
        // Drives the fragment's notice view: true shows it, false hides it.
        return mInsufficientFunds;
    }

    /**
     * Возвращает текст уведомления.
     *
     * @return Текст уведомления.
     */
    public String getNotice()
    {
        return mNotice;
    }

    /**
     * Сумма платежа.
     *
     * @return Сумма платежа.
     */
    public int getAmount()
    {
        // A whole number, which the fragment shows with the "р." suffix. Stays 0 if the field is
        // absent.
        return mAmount;
    }

    /**
     * Возвращает номер счета пользователя.
     *
     * @return Номер счета пользователя.
     */
    public int getAccountId()
    {
        return mAccountId;
    }

    /**
     * Возвращает сумму на счете пользователя.
     *
     * @return Сумма на счете пользователя.
     */
    public int getPurse()
    {
        return mPurse;
    }

    /**
     * Возвращает ключ оплаты.
     *
     * @return Ключ оплаты.
     */
    public String getPaymentKey()
    {
        // Sent back together with the invoice id when the payment is applied.
        return mPaymentKey;
    }

    /**
     * Возвращает ссылку для перехода к пополнению баланса.
     *
     * @return Ссылка для перехода к пополнению баланса.
     */
    public String getRechargeLink()
    {
        // Opened as a URI when the recharge view in the fragment is tapped.
        return mRechargeLink;
    }
}
