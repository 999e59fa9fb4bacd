package sakh.com.payment;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Класс для хранения данных одного шага формы платежа.
 * Содержит тип шага, описание, текст кнопки применения
 * и список элементов {@link PaymentFormItem}.
 */
public class PaymentFormStep
{
    /**
     * Перечисление всех возможных типов шагов.
     */
    public enum StepType
    {
        /**
         * Оплата.
         */
        PayStep,
        /**
         * Заполнение формы.
         */
        PayForm
    }

    /**
     * Тип данного шага.
     */
    @SerializedName("type")
    private StepType mFormStepType;

    /**
     * Описание.
     */
    @SerializedName("description")
    private String mFormDescription = null;

    /**
     * Label sent by the server. setmApplyButtonText can replace it locally.
     */
    @SerializedName("apply_button_text")
    private String mApplyButtonText;

    /**
     * Перечень элементов на данном шаге.
     */
    @SerializedName("form")
    private ArrayList<PaymentFormItem> mStepFormElements = null;

    /**
     * Возвращает тип шага.
     *
     * @return Тип шага.
     */
    public StepType getType()
    {
        // Gson matches enum constants by name, so the server must send "PayStep" or "PayForm". Any
        // other value leaves this null.
        return mFormStepType;
    }

    /**
     * Возвращает описание, привязанное к данному шагу.
     *
     * @return Описание или null.
     */
    public String getDescription()
    {
        return mFormDescription;
    }

    /**
     * Возвращает текст для кнопки применения.
     *
     * @return Текст кнопки применения.
     */
    public String getApplyButtonText()
    {
        return mApplyButtonText;
    }

    /**
     * Replaces the label received from the server.
     */
    public void setmApplyButtonText(String applyButtonText)
    {
        mApplyButtonText = applyButtonText;
    }

    /**
     * Возвращает набор элементов текущего шага.
     *
     * @return Набор элементов текущего шага.
     */
    public ArrayList<PaymentFormItem> getFormElements()
    {
        // Returns the internal list, not a copy. Returns null when the response has no "form"
        // array.
        return mStepFormElements;
    }
}
