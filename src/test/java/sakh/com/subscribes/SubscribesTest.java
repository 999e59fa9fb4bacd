/*
 * Tests the subscriptions screen by serving legacy-API answers, opening SubscribesActivity for the
 * market section, and checking its text, the screens it starts and the requests it sends. One test
 * takes a subscription through listing, a tap and a confirmed long-press removal. The other checks
 * that an error answer's text reaches the screen.
 */
package sakh.com.subscribes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sakh.com.market.MarketListActivity;
import sakh.com.testing.ScreenTest;

/** The list of saved subscriptions: shown, opened into the ads list, removed. */
public class SubscribesTest extends ScreenTest {

    /**
     * The section extra matches the /subscribes/market path the tests serve; setup() takes the
     * activity through create, start and resume.
     */
    private static SubscribesActivity open() {
        return Robolectric.buildActivity(SubscribesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SubscribesActivity.class).putExtra("subscribes_section", "market")).setup().get();
    }

    @Test
    public void subscriptionsAreListedOpenedAndRemoved() throws Exception {
        // The rows sit in the subscribes array of the first content element, and sub_id 3 is the
        // id the delete path below is built from.
        serveLegacy("/subscribes/market", "{\"error\":false,\"content\":[{\"subscribes\":["
                + "{\"sub_id\":\"3\",\"title\":\"Лодки\",\"url\":\"ads/category/12\"}]}]}");
        // Served before opening, so the delete answer is already there when the removal is
        // confirmed.
        serveLegacy("/subscribes/del/3", "{\"error\":false}");
        SubscribesActivity activity = open();
        assertTrue(waitUntil(() -> screenText(activity).contains("Лодки")));
        ListView list = activity.findViewById(R.id.subscribesList);

        // Going through the shadow runs the list's item click listener for row 0.
        shadowOf(list).performItemClick(0);
        Intent ads = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketListActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals("ads/category/12", ads.getStringExtra("market_list_url"));
        assertTrue(ads.getBooleanExtra("is_subscribes_result", false));

        // The long-click listener is called directly, and the positive button of the dialog it
        // opens confirms the removal.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The path carries the legacy prefix that ScreenTest sets, so only that prefix and sub_id
        // 3 make it match.
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/subscribes/del/3")));
        // The row must disappear once the delete answer arrives, not merely after the request is
        // sent.
        assertTrue(waitUntil(() -> !screenText(activity).contains("Лодки")));
    }

    @Test
    public void errorAnswerShowsItsText() throws Exception {
        serveLegacy("/subscribes/market", "{\"error\":true,\"error_text\":\"Нужна авторизация\"}");
        SubscribesActivity activity = open();
        assertTrue(waitUntil(() -> screenText(activity).contains("Нужна авторизация")));
    }
}
