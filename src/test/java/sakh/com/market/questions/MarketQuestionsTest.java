/*
 * Robolectric tests for the questions on an ad. Each test serves JSON for the ad's question path
 * under the legacy prefix. It opens the list activity with extras for the ad id, whether the
 * viewer may answer, and the title. It then drives buttons, dialogs and popup menus, and checks
 * the screen text and the POST requests. Asking only works with a stored account, so signIn must
 * run before opening the activity that should see it.
 */
package sakh.com.market.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

/** Questions on an ad: the list, asking, and the owner's reply, hide and remove. */
public class MarketQuestionsTest extends ScreenTest {

    /**
     * Prefix that the recorded request paths are expected to start with. Paths given to
     * serveLegacy leave it out.
     */
    private static final String LEGACY = "/android/ghsJKds78dfsdg";
    /**
     * One public, unanswered question shared by the asking, reply and remove tests. Its id 1 is
     * what the reply and status requests must carry.
     */
    private static final String ONE_QUESTION = "{\"error\":false,\"content\":{\"questions\":[{\"id\":1,"
            + "\"question\":\"Торг уместен?\",\"userName\":\"Петр\",\"createTime\":\"вчера\",\"status\":\"public\"}]}}";

    /**
     * can_answer is the flag these tests use to switch the owner's controls on: the answer button
     * and the question menu.
     */
    private static MarketQuestionsListActivity open(String adsId, boolean canAnswer) {
        return Robolectric.buildActivity(MarketQuestionsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarketQuestionsListActivity.class)
                        .putExtra("ads_id", adsId).putExtra("can_answer", canAnswer)
                        .putExtra("title_activity", "Вопросы и ответы")).setup().get();
    }

    /**
     * Same account setup as the other screen tests. Activities opened before this call run without
     * an account.
     */
    private static void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
    }

    /**
     * Depth-first search of a view tree for the first ListView, used to reach the items of a popup
     * menu. The loop condition rechecks instanceof, so a leaf that is not a list ends the loop at
     * once. Returns null when the tree holds no list.
     */
    private static ListView popupList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = popupList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    /**
     * True once a POST to the prefixed path with exactly this form body is recorded before
     * waitUntil gives up.
     */
    private static boolean posted(String path, String body) throws InterruptedException {
        return waitUntil(() -> requests().contains("POST " + LEGACY + path + " " + body));
    }

    @Test
    public void questionsOfTheAdAreListedOrTheEmptyTextShown() throws Exception {
        serveLegacy("/market/questions/5", "{\"error\":false,\"content\":{\"questions\":[{\"id\":1,"
                + "\"question\":\"Торг уместен?\",\"answer\":\"Да\",\"userName\":\"Петр\",\"createTime\":\"вчера\"}]}}");
        serveLegacy("/market/questions/6", "{\"error\":false,\"content\":{\"questions\":[]}}");

        MarketQuestionsListActivity activity = open("5", false);
        assertTrue(waitUntil(() -> screenText(activity).contains("Торг уместен?")));
        assertTrue(screenText(activity).contains("Да"));
        assertEquals("Вопросы и ответы", activity.getTitle().toString());
        // With can_answer false, the answer button must stay hidden even though the question has
        // an answer.
        assertFalse(activity.findViewById(R.id.answer_button).isShown());

        // A second ad whose question array is empty checks the empty-list text.
        MarketQuestionsListActivity empty = open("6", false);
        assertTrue(waitUntil(() -> screenText(empty).contains("Нет вопросов")));
    }

    @Test
    public void askingNeedsAnAccountAndTextAndAddsTheAnsweredQuestion() throws Exception {
        serveLegacy("/market/questions/7", ONE_QUESTION);
        serveLegacy("/market/add_question", "{\"error\":false,\"content\":{\"id\":2,\"question\":\"Самовывоз?\",\"userName\":\"ivanov\"}}");
        MarketQuestionsListActivity anonymous = open("7", false);
        assertTrue(waitUntil(() -> screenText(anonymous).contains("Торг уместен?")));
        ((EditText) anonymous.findViewById(R.id.message_text)).setText("Самовывоз?");
        anonymous.findViewById(R.id.send_message).performClick();
        // Without an account no add request should go out. The pause gives a stray request time to
        // be recorded before its absence is asserted.
        settle(200);
        assertFalse(requests().toString().contains("add_question"));

        signIn();
        MarketQuestionsListActivity activity = open("7", false);
        assertTrue(waitUntil(() -> screenText(activity).contains("Торг уместен?")));
        EditText input = activity.findViewById(R.id.message_text);
        // A text of spaces only must count as empty and be refused with the field's error, not
        // sent.
        input.setText("   ");
        activity.findViewById(R.id.send_message).performClick();
        assertEquals("Содержание не может быть пустым!", input.getError().toString());
        input.setText("Самовывоз?");
        activity.findViewById(R.id.send_message).performClick();

        // The body is URL-encoded UTF-8 and the test does not fix the order of its parameters, so
        // both orders are accepted.
        assertTrue(posted("/market/add_question", "id=7&text=%D0%A1%D0%B0%D0%BC%D0%BE%D0%B2%D1%8B%D0%B2%D0%BE%D0%B7%3F")
                || posted("/market/add_question", "text=%D0%A1%D0%B0%D0%BC%D0%BE%D0%B2%D1%8B%D0%B2%D0%BE%D0%B7%3F&id=7"));
        // On success the returned question joins the list and the input is cleared.
        assertTrue(waitUntil(() -> screenText(activity).contains("Самовывоз?") && input.getText().length() == 0));
    }

    @Test
    public void ownerRepliesInTheDialogAndTheAnswerReplacesTheQuestion() throws Exception {
        serveLegacy("/market/questions/8", ONE_QUESTION);
        serveLegacy("/market/reply", "{\"error\":false,\"content\":{\"id\":1,\"question\":\"Торг уместен?\",\"answer\":\"Небольшой\",\"userName\":\"Петр\"}}");
        MarketQuestionsListActivity activity = open("8", true);
        // With can_answer true, an unanswered row shows the reply action.
        assertTrue(waitUntil(() -> screenText(activity).contains("Ответить")));

        activity.findViewById(R.id.answer_button).performClick();
        settle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.reply_text)).setText("Небольшой");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The served reply changes the row's action to the edit label, which shows the answered
        // item took the question's place.
        assertTrue(waitUntil(() -> screenText(activity).contains("Небольшой") && screenText(activity).contains("Изменить")));
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST " + LEGACY + "/market/reply ") && r.contains("id=1")));
    }

    @Test
    public void ownerRemovesAQuestionThroughItsMenu() throws Exception {
        serveLegacy("/market/questions/9", ONE_QUESTION);
        serveLegacy("/market/questionStatus", "{\"error\":false,\"content\":{\"id\":1,\"status\":\"deleted\"}}");
        MarketQuestionsListActivity activity = open("9", true);
        RecyclerView list = activity.findViewById(R.id.questions_list);
        assertTrue(waitUntil(() -> list.getChildCount() == 1));

        activity.findViewById(R.id.question_menu).performClick();
        settle(100);
        // The question menu opens as a popup window, which Robolectric's application shadow
        // returns as the latest one.
        ListView menu = popupList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Item 1 is the hide action. Item 2, clicked next, is the remove action, and its
        // confirmation dialog is then accepted.
        assertEquals("Скрыть вопрос", ((MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> requests().stream().anyMatch(r -> r.startsWith("POST " + LEGACY + "/market/questionStatus ")
                && r.contains("status=deleted") && r.contains("id=1"))));
        // After the status answer the removed question must vanish from the list.
        assertTrue(waitUntil(() -> !screenText(activity).contains("Торг уместен?")));
    }
}
