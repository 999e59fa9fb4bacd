package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

/**
 * Вариант значения поля формы платежа, получаемый с сервера.
 * Используется в полях со списком значений.
 */
public class PaymentItemKeyData
{
    /**
     * Строковое значение параметра.
     */
    @SerializedName("value")
    private String mValue;

    /**
     * Ключ значения параметра.
     */
    @SerializedName("key")
    private String mKey = null;

    /**
     * Ссылка дополнительных данных.
     */
    @SerializedName("url")
    private String mUrl;

    /**
     * Ссылка куки.
     */
    @SerializedName("cookie_url")
    private String mCookieUrl;

    /**
     * Данный элемент является подсказкой.
     */
    public boolean isHint;

    /**
     * Конструктор класса.
     */
    public PaymentItemKeyData()
    {
        // Gson uses this no-arg constructor, so isHint stays false unless the JSON carries a
        // matching field.
        mValue = null;
        isHint = false;
    }

    /**
     * Builds a local entry, for example a hint row. The key, URL and cookie URL stay null.
     */
    public PaymentItemKeyData(boolean isHint, String value)
    {
        this.isHint = isHint;
        mValue = value;
    }

    /**
     * Возвращает отображаемое значение, например для адаптеров списков Android.
     *
     * @return Отображаемое значение для данного класса.
     */
    @Override
    public String toString()
    {
        // List adapters display this value, which is null for entries built without one.
        return mValue;
    }

    /**
     * Возвращает значение для отображения в списке выбора.
     *
     * @return Значение для отображения в списке выбора.
     */
    public String getSpinnerText()
    {
        return mValue;
    }

    /**
     * Возвращает значение параметра.
     *
     * @return Строковое значение параметра.
     */
    public String getValue()
    {
        return mValue;
    }

    /**
     * Возвращает ключ параметра.
     *
     * @return Ключ параметра.
     */
    public String getKey()
    {
        return mKey;
    }

    /**
     * @return Ссылка дополнительных данных.
     */
    public String getUrl()
    {
        return mUrl;
    }

    /**
     * @return Ссылка куки.
     */
    public String getCookieUrl()
    {
        return mCookieUrl;
    }
}
