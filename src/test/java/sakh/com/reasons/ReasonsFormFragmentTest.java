/*
 * Drives the complaint form through its two entry points. One is the reasons list, which loads
 * reasons and opens the form for the picked one. The other is ReasonsFormActivity opened alone
 * with only a post address. Each test fills in the comment and presses send. The served answer
 * then decides whether the test checks the posted form body and the toast, a validation error, or
 * an error dialog with the screen staying open.
 */
package sakh.com.reasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sakh.com.testing.ScreenTest;

public class ReasonsFormFragmentTest extends ScreenTest {

    /**
     * The path of the market complaint post as it appears in the request log, used by posts to
     * find it.
     */
    private static final String POST = "/android/ghsJKds78dfsdg/market/complain";

    /** The first request of a test JVM sets up TLS, which can outlast one waitUntil. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Each wait stops at the first success, so the extra rounds only cost time when the first
        // request is slow.
        return waitUntil(condition) || waitUntil(condition) || waitUntil(condition);
    }

    private static List<String> posts(String path) {
        // Keeps only the log lines of POST requests whose path starts with the given one.
        return requests().stream().filter(r -> r.startsWith("POST " + path)).collect(Collectors.toList());
    }

    /** The list opened as the market ad's "report violation" item opens it, with one reason picked. */
    private static ReasonsListActivity openFormFromTheList() throws Exception {
        // Reason 7 requires a comment and carries a hint. Picking position 1 below selects it, so
        // the form demands text.
        serveLegacy("/market/getReasons", "{\"error\":false,\"response\":["
                + "{\"id\":3,\"label\":\"Спам\",\"textInputRequired\":false},"
                + "{\"id\":7,\"label\":\"Другое\",\"textInputRequired\":true,\"textInputLabel\":\"Опишите нарушение\"}]}");
        // The same extras the market ad passes: the offer id and the get and post addresses of the
        // reasons.
        Intent intent = new Intent().putExtra("offer_id", "15")
                .putExtra("url_reasons", ReasonsUrl.MARKET_REASONS_GET_URL)
                .putExtra("url_reasons_post", ReasonsUrl.MARKET_REASONS_POST_URL);
        ReasonsListActivity activity = Robolectric.buildActivity(ReasonsListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.reasons_list);
        assertTrue(await(() -> list.findViewHolderForAdapterPosition(1) != null));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(100);
        return activity;
    }

    @Test
    public void pickedReasonWithCommentIsPostedAndTheScreenCloses() throws Exception {
        serveLegacy("/market/complain", "{\"error\":false,\"response\":true}");
        ReasonsListActivity activity = openFormFromTheList();
        EditText comment = activity.findViewById(R.id.reason_comment);
        assertEquals("Опишите нарушение", comment.getHint().toString());

        comment.setText("Продаёт чужие вещи");
        activity.findViewById(R.id.send_reason_button).performClick();

        assertTrue(await(activity::isFinishing));
        assertEquals("Ваша жалоба успешно отправлена! Спасибо!", ShadowToast.getTextOfLatestToast());
        String post = posts(POST).get(0);
        // The body is URL-encoded form data, so the picked reason id 7 and the offer id 15 appear
        // as fields, and the Cyrillic comment appears percent-encoded.
        assertTrue(post, post.contains("offerId=15") && post.contains("reasonId=7"));
        assertTrue(post, post.contains("text=%D0%9F%D1%80%D0%BE%D0%B4%D0%B0%D1%91%D1%82"));
    }

    @Test
    public void requiredCommentOfSpacesIsRefusedAndBackReturnsToTheList() throws Exception {
        ReasonsListActivity activity = openFormFromTheList();
        EditText comment = activity.findViewById(R.id.reason_comment);

        // A comment of spaces only must count as empty, so the required comment is refused with an
        // error and nothing is posted.
        comment.setText("   ");
        activity.findViewById(R.id.send_reason_button).performClick();
        settle(100);

        assertEquals("Заполните комментарий", comment.getError().toString());
        assertTrue(posts(POST).isEmpty());
        // Back is sent as a down and up pair. It is expected to pop the form, so the comment field
        // disappears while the list activity stays open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(100);
        assertNull(activity.findViewById(R.id.reason_comment));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serversRefusalIsShownAndTheFormStays() throws Exception {
        serveLegacy("/market/complain", "{\"error\":true,\"error_text\":\"Вы уже жаловались\"}");
        ReasonsListActivity activity = openFormFromTheList();
        ((EditText) activity.findViewById(R.id.reason_comment)).setText("Повтор");
        activity.findViewById(R.id.send_reason_button).performClick();

        // The server's error_text must show as the message of a dialog that is open.
        assertTrue(await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && "Вы уже жаловались".equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formWithoutTheListSendsReasonMinusOneToTheJobAddress() throws Exception {
        serve("/rabota/100/complaints/complain", "{\"error\":false,\"response\":true}");
        // With no url_reasons no list is loaded, so the form is expected to post reasonId -1 with
        // its own hint. The colon in resume:44 is sent encoded as %3A.
        Intent intent = new Intent().putExtra("offer_id", "resume:44").putExtra("url_reasons_post", ReasonsUrl.JOB_REASONS_POST_URL);
        ReasonsFormActivity activity = Robolectric.buildActivity(ReasonsFormActivity.class, intent).setup().get();
        settle(100);
        EditText comment = activity.findViewById(R.id.reason_comment);
        assertEquals("Опишите ситуацию", comment.getHint().toString());

        comment.setText("Фальшивое резюме");
        activity.findViewById(R.id.send_reason_button).performClick();

        assertTrue(await(activity::isFinishing));
        String post = posts("/rabota/100/complaints/complain").get(0);
        assertTrue(post, post.contains("offerId=resume%3A44") && post.contains("reasonId=-1"));
    }
}
