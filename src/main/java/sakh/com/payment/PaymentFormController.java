package sakh.com.payment;

import sakh.com.main.BaseController;

/**
 * Контроллер для получения формы платежа.
 * При каждом запросе создается новый объект.
 */
public class PaymentFormController extends BaseController
{
    /**
     * Not a singleton: every call returns a new controller, so observers on one instance see only
     * that instance's requests.
     */
    public static PaymentFormController getInstance()
    {
        return new PaymentFormController();
    }

    /**
     * Запрашивает с сервера форму платежа.
     *
     * @param paymentFormUrl Ссылка на скрипт, возвращающий форму платежа.
     */
    public void getPaymentForm(String paymentFormUrl)
    {
        getRequest(paymentFormUrl, PaymentFormResponse.class);
    }

    /**
     * Ничего не делает: статической ссылки на объект нет.
     */
    @Override
    public void destroy()
    {

    }
}
