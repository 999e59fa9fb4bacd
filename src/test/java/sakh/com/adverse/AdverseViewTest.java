/*
 * Opens the currency section with stubbed rates and ad-banner replies and checks the ad block that
 * ends the rate list. In the first test the ad's title and HTML description are shown as text, one
 * counter request is sent for the ad's key, and the label toggles the info view. A click on the ad
 * opens its URL, and detaching and re-adding the block does not count it again. In the second test
 * an error reply leaves the block hidden and sends no counter request.
 */
package sakh.com.adverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import sakh.com.adverse.views.AdverseView;
import sakh.com.main.BaseActivity;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class AdverseViewTest extends ScreenTest {

    /**
     * One currency with one bank is enough to fill the list; the second test waits for that bank
     * name to know the list has loaded.
     */
    private static final String RATES = "{\"error\":false,\"content\":[{\"currencies\":[{\"id\":1,\"name\":\"Доллар\","
            + "\"description\":\"USD\",\"banks\":[{\"id\":5,\"name\":\"Банк Восток\",\"currency\":\"90.50\"}]}]}]}";

    /** The first request of a test JVM sets up TLS, which can outlast one waitUntil. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return waitUntil(condition) || waitUntil(condition) || waitUntil(condition);
    }

    /** The currency section, whose rate list ends with the "valuta" ad block. */
    private static MainActivity openRates() {
        // A CHANGE_SECTION intent carrying the section name opens that section directly instead of
        // the default screen.
        Intent intent = new Intent(BaseActivity.CHANGE_SECTION).putExtra(BaseActivity.SELECTED_SECTION, "Currency");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static long counted(String key) {
        // Exact match on the whole request, so counter calls for any other key are not counted.
        return requests().stream().filter(r -> r.equals("GET /android/ghsJKds78dfsdg/adv/counter/?key=" + key)).count();
    }

    @Test
    public void adBlockOfTheRatesShowsTheAdCountsItOnceAndOpensIt() throws Exception {
        serveLegacy("/valuta", RATES);
        serveLegacy("/adv/banner/?div=valuta", "{\"error\":false,\"content\":{\"adv_title\":\"Вклад 12%\","
                + "\"adv_descr\":\"<b>Только до конца месяца</b>\",\"adv_url\":\"https://bank.example/deposit\","
                + "\"adv_key\":\"k77\",\"adv_label\":\"Реклама\",\"adv_legal_info\":\"ООО Банк\"}}");
        MainActivity activity = openRates();

        assertTrue(await(() -> screenText(activity).contains("Вклад 12%")));
        assertTrue(screenText(activity).contains("Только до конца месяца"));
        // The counter request follows the display, so it is awaited separately.
        assertTrue(await(() -> counted("k77") == 1));

        AdverseView block = activity.findViewById(R.id.adv_native_banner);
        ViewFlipper flipper = block.findViewById(R.id.advFlipper);
        // The label shows the info child at index 1, and cancel returns to the ad at index 0.
        block.findViewById(R.id.advLabel).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        block.findViewById(R.id.advInfoCancel).performClick();
        assertEquals(0, flipper.getDisplayedChild());

        // A click on the ad opens adv_url as an ACTION_VIEW intent.
        block.findViewById(R.id.advView).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://bank.example/deposit", opened.getDataString());

        ((android.view.ViewGroup) block.getParent()).removeView(block);
        ((android.view.ViewGroup) activity.findViewById(R.id.content_frame)).addView(block);
        // After the block is detached, re-added and given time to settle, the count must still be
        // 1, so showing the same block again does not repeat the counter request.
        settle(300);
        assertEquals(1, counted("k77"));
    }

    @Test
    public void blockStaysHiddenWhenTheServerHasNoAd() throws Exception {
        serveLegacy("/valuta", RATES);
        serveLegacy("/adv/banner/?div=valuta", "{\"error\":true,\"error_text\":\"Нет рекламы\"}");
        MainActivity activity = openRates();

        assertTrue(await(() -> screenText(activity).contains("Банк Восток")));
        // Waits for the banner request itself, then settles so the error reply has been handled
        // before the visibility is checked.
        assertTrue(await(() -> requests().stream().anyMatch(r -> r.contains("/adv/banner/"))));
        settle(300);
        AdverseView block = activity.findViewById(R.id.adv_native_banner);
        assertEquals(View.GONE, block.getVisibility());
        // Without an ad there is nothing to count, so no counter request may appear.
        assertFalse(requests().stream().anyMatch(r -> r.contains("/adv/counter/")));
    }
}
