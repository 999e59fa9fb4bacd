/*
 * Drives the payment-steps screen against a local server and checks how each server answer becomes
 * a screen: a list step, a pay form, a payment confirmation, an error page, or a web payment page.
 * Each test serves canned JSON for a path, launches the activity with that path, and waits for the
 * text or view the answer should produce. It then clicks through the screen and inspects both the
 * screen and the recorded requests. A path can be served again between clicks so that its later
 * requests get the new body, which makes the order of serving, launching and clicking in each test
 * matter.
 */
package sakh.com.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sakh.com.main.Section;
import sakh.com.testing.ScreenTest;

public class PaymentStepsActivityTest extends ScreenTest {

    /**
     * A pay form with one required integer input and one checkbox preset to "true"; its button
     * text is what the tests wait for to know the form has been drawn.
     */
    private static final String PAY_FORM = "{\"error\":false,\"content\":{\"type\":\"PayForm\",\"apply_button_text\":\"Оплатить 100 р.\","
            + "\"form\":[{\"type\":\"Input\",\"name\":\"phone\",\"description\":\"Телефон\",\"dataType\":\"Int\",\"require\":true},"
            + "{\"type\":\"CheckBox\",\"name\":\"agree\",\"description\":\"Согласен\",\"value\":\"true\"}]}}";

    /** The intent the ad details screens build for their "pay" item. */
    private static PaymentStepsActivity launch(String paymentUrl, Section section) {
        // The section is passed as its toString() name, and title_activity becomes the activity
        // title, as the first test checks.
        Intent intent = new Intent().putExtra("title_activity", "Оплата объявления")
                .putExtra("payment_url", paymentUrl).putExtra("app_section", section.toString());
        return Robolectric.buildActivity(PaymentStepsActivity.class, intent).setup().get();
    }

    /** The first request of a test JVM sets up TLS, which can outlast one waitUntil. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return waitUntil(condition) || waitUntil(condition) || waitUntil(condition);
    }

    /**
     * Matching uses contains, so a path also matches every longer path that starts with it: a
     * request to ".../ad/15/7" would also be counted by requestsTo("/payment/form/market/ad/15").
     */
    private static List<String> requestsTo(String path) {
        return requests().stream().filter(r -> r.contains(" /android/ghsJKds78dfsdg" + path)).collect(Collectors.toList());
    }

    /**
     * Looks only at the group's direct children, not deeper, and returns the first child of the
     * type in child order, or null when none matches.
     */
    private static <T extends View> T first(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (type.isInstance(group.getChildAt(i)))
                return type.cast(group.getChildAt(i));
        return null;
    }

    /**
     * The position is also passed as the item id; getChildAt indexes visible rows, so it equals
     * the adapter position only while the list is not scrolled.
     */
    private static void clickEntry(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * The activity acts on back only on the key-up that follows a matching key-down, so both
     * events are sent in that order.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void listEntriesOpenTheNextStepOrThePaymentPage() throws Exception {
        // Entry 7 has no url, so choosing it asks for the next step at the step path plus its key;
        // entry 8 carries a url and a cookie url, so choosing it opens a web page instead.
        serveLegacy("/payment/form/market/ad/15", "{\"error\":false,\"content\":{\"type\":\"PayStep\",\"description\":\"Выберите услугу\","
                + "\"form\":[{\"type\":\"List\",\"name\":\"service\",\"datasource\":[{\"key\":\"7\",\"value\":\"Поднять объявление\"},"
                + "{\"key\":\"8\",\"value\":\"Картой\",\"url\":\"https://pay.example/card\",\"cookie_url\":\"https://pay.example\"}]}]}}");
        serveLegacy("/payment/form/market/ad/15/7", PAY_FORM);
        PaymentStepsActivity activity = launch("/payment/form/market/ad/15", Section.Market);
        assertEquals("Оплата объявления", activity.getTitle().toString());
        assertTrue(await(() -> screenText(activity).contains("Выберите услугу")));
        assertTrue(screenText(activity).contains("Картой"));

        // Choosing the first entry requests ".../15/7", which answers with the pay form; the new
        // button text shows that the form replaced the list.
        clickEntry(first(activity.findViewById(R.id.settingsFormLayout), ListView.class), 0);
        assertTrue(await(() -> ((Button) activity.findViewById(R.id.addAdsButton)).getText().toString().equals("Оплатить 100 р.")));
        assertEquals(1, requestsTo("/payment/form/market/ad/15/7").size());

        // Back on the second step returns to the list step instead of closing the screen.
        pressBack(activity);
        settle(100);
        assertFalse(activity.isFinishing());
        assertTrue(screenText(activity).contains("Выберите услугу"));

        clickEntry(first(activity.findViewById(R.id.settingsFormLayout), ListView.class), 1);
        settle(100);
        // The second entry loads its url in the web view and sets a token cookie for its cookie
        // url.
        assertEquals("https://pay.example/card", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("https://pay.example").contains("token="));
    }

    @Test
    public void payFormIsCheckedThenPaidAndTheScreenClosesWithOk() throws Exception {
        String path = "/payment/form/auto_sales/sale/5";
        serveLegacy(path, PAY_FORM);
        PaymentStepsActivity activity = launch(path, Section.Auto);
        assertTrue(await(() -> activity.findViewById(R.id.addAdsButton).isShown()));

        ((EditText) first(activity.findViewById(R.id.settingsFormLayout), EditText.class)).setText("89140000000");
        // The same path is served again before the click, so the check request, a POST to that
        // path, gets the invoice answer instead of the form.
        serveLegacy(path, "{\"error\":false,\"content\":{\"invoice_id\":555,\"description\":\"Поднятие\",\"amount\":100,"
                + "\"account\":42,\"purse\":300,\"key\":\"k-1\",\"insufficient_funds\":false}}");
        activity.findViewById(R.id.addAdsButton).performClick();

        assertTrue(await(() -> screenText(activity).contains("Подтверждение платежа №555")));
        assertTrue(screenText(activity).contains("На вашем счету: 300 р."));
        // Index 1 is the check request, after the form load at index 0; the checkbox's "true"
        // value is sent as agree=1.
        String check = requestsTo(path).get(1);
        assertTrue(check, check.startsWith("POST") && check.contains("phone=89140000000") && check.contains("agree=1"));

        // Paying posts the invoice id and the key from the check answer to /payment/apply, and a
        // success answer closes the screen with RESULT_OK.
        serveLegacy("/payment/apply", "{\"error\":false,\"content\":{\"id\":5}}");
        activity.findViewById(R.id.payApply).performClick();
        assertTrue(await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String apply = requestsTo("/payment/apply").get(0);
        assertTrue(apply, apply.contains("invoice_id=555") && apply.contains("key=k-1"));
    }

    @Test
    public void requiredFieldLeftEmptyOrZeroStopsTheCheck() throws Exception {
        String path = "/payment/form/dom/offer/9/stick";
        serveLegacy(path, PAY_FORM);
        PaymentStepsActivity activity = launch(path, Section.Realty);
        assertTrue(await(() -> activity.findViewById(R.id.addAdsButton).isShown()));
        EditText phone = first(activity.findViewById(R.id.settingsFormLayout), EditText.class);

        // An empty text and "0" both count as an unfilled required Int field, and each one shows
        // the alert naming the field's description.
        for (String value : new String[]{"", "0"}) {
            phone.setText(value);
            activity.findViewById(R.id.addAdsButton).performClick();
            settle(100);
            Dialog alert = ShadowDialog.getLatestDialog();
            assertEquals("Незаполнено обязательное поле \"Телефон\"!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();
        }
        // Only the first form load reached the server; neither rejected attempt sent a check.
        assertEquals(1, requestsTo(path).size());
    }

    @Test
    public void serversErrorOnAStepShowsItsTextAndRetryAsksAgain() throws Exception {
        String path = "/payment/form/market/ad/16";
        // An error answer shows its error_text on the error page; retry repeats the same request,
        // which by then gets the pay form, so the path sees two requests.
        serveLegacy(path, "{\"error\":true,\"error_text\":\"Объявление уже поднято\"}");
        PaymentStepsActivity activity = launch(path, Section.Market);

        assertTrue(await(() -> screenText(activity).contains("Объявление уже поднято")));
        serveLegacy(path, PAY_FORM);
        activity.findViewById(R.id.retry_button).performClick();
        assertTrue(await(() -> activity.findViewById(R.id.addAdsButton).isShown()));
        assertEquals(2, requestsTo(path).size());
    }
}
