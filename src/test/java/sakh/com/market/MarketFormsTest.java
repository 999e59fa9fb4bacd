/*
 * Tests the two market web forms, adding an ad and paying for one, under a signed-in account. Each
 * test starts the form activity with a title and a form_url extra. It then checks the address the
 * WebView loaded and the activity title. For the add form it also checks the account's token
 * cookie and the result that the screen returns once an ad has been created.
 */
package sakh.com.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sakh.com.addform_new.BaseAddFormFragment;
import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.market.addform.MarketAddFormActivity;
import sakh.com.market.payment.MarketPaymentActivity;
import sakh.com.testing.ScreenTest;

/** The web forms of the market: adding an ad and paying for one. */
public class MarketFormsTest extends ScreenTest {

    /**
     * Adds an account of the app's type with an auth token, so the form screens can take the token
     * for their cookies.
     */
    private static void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
    }

    @Test
    public void addFormLoadsWithTheAccountsCookiesAndReturnsTheNewAd() throws Exception {
        signIn();
        MarketAddFormActivity activity = Robolectric.buildActivity(MarketAddFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketAddFormActivity.class)
                        .putExtra("title_activity", "Добавление объявления")
                        .putExtra("form_url", MarketAddFormActivity.MARKET_ADD_FORM_URL)).setup().get();
        WebView form = activity.findViewById(R.id.webView);

        // MARKET_ADD_FORM_URL is a path that the screen joins to the portal URL, giving the
        // portal, the legacy prefix and /market/formAdd.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formAdd", shadowOf(form).getLastLoadedUrl());
        assertEquals("Добавление объявления", activity.getTitle().toString());
        // The account's auth token is set as a token cookie for the portal, so the web form loads
        // as the signed-in user.
        assertTrue(CookieManager.getInstance().getCookie(sPortalUrl).contains("token=t0k3n"));

        ((BaseAddFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onSaleCreated("77");

        // The fragment in content_frame is told that an ad was created with id 77, as the form
        // page would report it. The activity then finishes with RESULT_OK and returns that id as
        // sale_id.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("77", shadowOf(activity).getResultIntent().getStringExtra("sale_id"));
    }

    @Test
    public void paymentFormLoadsTheAdsPaymentPage() throws Exception {
        signIn();
        MarketPaymentActivity activity = Robolectric.buildActivity(MarketPaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketPaymentActivity.class)
                        .putExtra("title_activity", "Оплата объявления")
                        .putExtra("form_url", MarketPaymentActivity.MARKET_PAYMENT_FORM_URL + "55")).setup().get();
        WebView form = activity.findViewById(R.id.webView);

        // MARKET_PAYMENT_FORM_URL with the ad id appended resolves to the portal's formPay page,
        // with the id as its query value, here 55.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formPay?id=55", shadowOf(form).getLastLoadedUrl());
        assertEquals("Оплата объявления", activity.getTitle().toString());
    }
}
