/*
 * Drives the send-event screen through Robolectric against canned server replies. Each test fills
 * the form and presses send, then reads the newest dialog's message and the requests that
 * ScreenTest recorded. The three tests cover a successful post whose server text closes the
 * screen, the order of the form checks that block any post, and a server error that leaves the
 * form filled in.
 */
package sakh.com.addform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import sakh.com.main.ContentLoader;
import sakh.com.testing.ScreenTest;

public class SendEventFragmentTest extends ScreenTest {

    /**
     * Both the served reply and the post filter use this path.
     */
    private static final String PATH = "/android/ghsJKds78dfsdg/send_event";

    /**
     * setup runs the activity through create, start and resume, so the form is ready to use.
     */
    private static SendEventActivity launch() {
        Intent intent = new Intent().putExtra("title_activity", "Прислать событие")
                .putExtra(SendEventActivity.SEND_EVENT_URL, ContentLoader.SEND_EVENT_URL);
        return Robolectric.buildActivity(SendEventActivity.class, intent).setup().get();
    }

    /** The first request of a test JVM sets up TLS, which can outlast one waitUntil. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Because || short-circuits, this waits at most three times and stops at the first
        // success; it returns false only if all three waits time out.
        return waitUntil(condition) || waitUntil(condition) || waitUntil(condition);
    }

    private static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or it has been dismissed. Callers compare as
        // expected.equals(alertText()) so that a null is a plain mismatch.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> posts() {
        // Each recorded request is a string that starts with its method and path; the tests then
        // search it for the form fields.
        return requests().stream().filter(r -> r.startsWith("POST " + PATH)).collect(Collectors.toList());
    }

    private static void fill(SendEventActivity activity, String description, String contacts, boolean agreement, boolean myData) {
        ((EditText) activity.findViewById(R.id.description)).setText(description);
        ((EditText) activity.findViewById(R.id.contacts)).setText(contacts);
        ((CheckBox) activity.findViewById(R.id.allowUserAgreement)).setChecked(agreement);
        ((CheckBox) activity.findViewById(R.id.allowMyData)).setChecked(myData);
    }

    @Test
    public void filledFormIsPostedAndTheServersTextClosesTheScreen() throws Exception {
        serve(PATH, "{\"error\":false,\"content\":\"Спасибо! Событие отправлено редакции.\"}");
        SendEventActivity activity = launch();
        assertEquals("Прислать событие", activity.getTitle().toString());

        // The contacts have spaces on both sides. The check on the body expects the value framed
        // by CRLF with no spaces, meaning it was trimmed before sending.
        fill(activity, "Концерт на площади", " 8-914-000-00-00 ", true, true);
        activity.findViewById(R.id.sendButton).performClick();

        assertTrue(await(() -> "Спасибо! Событие отправлено редакции.".equals(alertText())));
        String body = posts().get(0);
        assertTrue(body, body.contains("name=\"contacts\"") && body.contains("\r\n8-914-000-00-00\r\n"));
        assertTrue(body, body.contains("name=\"description\"") && body.contains("Концерт на площади"));
        // The location fields are sent even though the test never sets a location; only their
        // names are checked.
        assertTrue(body, body.contains("name=\"lat\"") && body.contains("name=\"lng\""));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK on the server's message closes the screen.
        assertTrue(waitUntil(activity::isFinishing));
    }

    @Test
    public void checksRunInOrderAndNothingIsSentUntilAllPass() throws Exception {
        // No reply is served here, so the empty request list at the end proves that none of these
        // clicks posted anything.
        SendEventActivity activity = launch();

        // A description of only spaces counts as empty. Each later step fixes the previous failure
        // and breaks the next field, so the messages show the check order: description, contacts,
        // user agreement, data consent.
        fill(activity, "   ", "8-914", true, true);
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("Прикрепите фотографию или заполните поле \"Комментарий\"", alertText());

        fill(activity, "Пожар", "  ", true, true);
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("Укажите контактные данные.", alertText());

        // Both boxes are unchecked, and the agreement message wins, so the agreement is checked
        // before the data consent.
        fill(activity, "Пожар", "8-914", false, false);
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("Необходимо согласиться с Пользовательским соглашением", alertText());

        fill(activity, "Пожар", "8-914", true, false);
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("Необходимо согласиться с условиями отправки данных.", alertText());

        // Leaves time for any late request to be recorded before asserting that there were none.
        settle(200);
        assertTrue(posts().isEmpty());
    }

    @Test
    public void serversErrorIsShownAndTheFormStays() throws Exception {
        // An error reply: its error_text is expected as the dialog message.
        serve(PATH, "{\"error\":true,\"error_text\":\"Слишком часто\"}");
        SendEventActivity activity = launch();

        fill(activity, "Пожар", "8-914", true, true);
        activity.findViewById(R.id.sendButton).performClick();

        assertTrue(await(() -> "Слишком часто".equals(alertText())));
        // The screen stays open, and the typed description is kept so it can be sent again.
        assertFalse(activity.isFinishing());
        assertEquals("Пожар", ((EditText) activity.findViewById(R.id.description)).getText().toString());
    }
}
