package sakh.com.payment;

import java.util.HashMap;

import sakh.com.main.BaseController;

/**
 * Контроллер для применения (оплаты) проверенного платежа.
 * При каждом запросе создается новый объект.
 */
public class PaymentApplyController extends BaseController
{
    /**
     * Адрес скрипта, проводящего платеж.
     */
    private static final String PAYMENT_APPLY_URL = "/payment/apply";

    /**
     * Not a singleton: the check screen registers a one-shot observer on a fresh controller per tap.
     */
    public static PaymentApplyController getInstance()
    {
        return new PaymentApplyController();
    }

    /**
     * Проводит платеж. Invoice id and key are sent under the same names the check response gave
     * them ("invoice_id", "key").
     *
     * @param invoiceId  Номер счета платежа.
     * @param paymentKey Ключ платежа.
     */
    public void applyPayment(long invoiceId, String paymentKey)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("invoice_id", String.valueOf(invoiceId));
        params.put("key", paymentKey);
        postRequest(PAYMENT_APPLY_URL, params, PaymentApplyResponse.class);
    }

    /**
     * Ничего не делает: статической ссылки на объект нет.
     */
    @Override
    public void destroy()
    {

    }
}
