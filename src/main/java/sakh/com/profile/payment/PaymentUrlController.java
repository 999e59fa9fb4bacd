/*
 * Requests the top-up page address through one lazily created instance. It hands a relative path
 * and PaymentUrlResponse to BaseController.getRequest, which handles the reply.
 */
package sakh.com.profile.payment;

import sakh.com.main.BaseController;

/**
 * Asks the portal for the address of the balance top-up page.
 */
public class PaymentUrlController extends BaseController {

    private static final String PAYMENT_URL = "/balance/payment_url";

    private static PaymentUrlController mPaymentUrlController;

    /**
     * The instance is built on the first call. destroy() clears it, so the next call builds a
     * fresh controller.
     */
    public static PaymentUrlController getInstance() {
        if (mPaymentUrlController == null)
            mPaymentUrlController = new PaymentUrlController();
        return mPaymentUrlController;
    }

    public void getPaymentUrl() {
        getRequest(PAYMENT_URL, PaymentUrlResponse.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        mPaymentUrlController = null;
    }
}
