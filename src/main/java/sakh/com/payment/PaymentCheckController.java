package sakh.com.payment;

import java.util.HashMap;

import sakh.com.main.BaseController;

/**
 * Класс для проверки платежа.
 */
public class PaymentCheckController extends BaseController
{
    /**
     * Ссылка на объект контроллера.
     */
    private static PaymentCheckController paymentCheckController = null;

    /**
     * Возвращает ссылку на объект контроллера.
     *
     * @param forceUpdate true для принудительного создания нового объекта.
     * @return Ссылка на объект контроллера.
     */
    public static PaymentCheckController getInstance(boolean forceUpdate)
    {
        // Lazy singleton. When forceUpdate is true, a new controller replaces the stored one even
        // if one already exists.
        if (paymentCheckController == null || forceUpdate)
        {
            paymentCheckController = new PaymentCheckController();
        }
        return paymentCheckController;
    }

    /**
     * Проверяет данные платежа.
     *
     * @param paymentCheckUrl Ссылка на скрипт, осуществляющий проверку платежа.
     * @param values Значения, отправляемые в запросе.
     */
    public void paymentCheck(String paymentCheckUrl, HashMap<String, String> values)
    {
        postRequest(paymentCheckUrl, values, PaymentCheckResponse.class);
    }

    /**
     * Уничтожает управляющие ссылки на объект.
     */
    @Override
    public void destroy()
    {
        // Only clears the static reference. A caller that still holds the object can keep using
        // it.
        paymentCheckController = null;
    }
}
