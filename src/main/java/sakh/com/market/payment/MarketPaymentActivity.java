/*
 * Reuses the add-form screen for paying for a listing; the form URL constant takes the listing id
 * appended after "id=".
 */
package sakh.com.market.payment;

import android.os.Bundle;

import sakh.com.main.BaseController;
import sakh.com.market.addform.MarketAddFormActivity;

public class MarketPaymentActivity extends MarketAddFormActivity {

    public static final String MARKET_PAYMENT_FORM_URL = BaseController.LEGACY_API_URL + "/market/formPay?id=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the launching intent before super.onCreate, so any read of this extra
        // during the inherited setup sees false.
        getIntent().putExtra("show_request_permissions", false);
        super.onCreate(savedInstanceState);
    }
}
