/*
 * Exercises the questions screen of car ad 42 against the legacy route. It covers listing
 * questions with answers, dates and privacy marks, the empty text, asking through one dialog and
 * replying through another. The activity is opened by open and kept in mController so the
 * after-step can destroy it. Dialogs are found by tag in the child fragment manager of the list
 * fragment. Each send is checked by its recorded request and by how many times the list was
 * fetched.
 */
package sakh.com.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sakh.com.auto.questions.AutoQuestionsListActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

/** Questions to a car ad's seller: the list, asking, and the seller's reply. */
public class AutoQuestionsTest extends ScreenTest {

    /**
     * LIST is the path the answer is served on, while REQUESTED_LIST is how the list request is
     * recorded, with the /android prefix and the ad id as sale_id. Counting it shows reloads.
     */
    private static final String LIST = "/auto/questions/list";
    private static final String REQUESTED_LIST = "GET /android/ghsJKds78dfsdg/auto/questions/list?sale_id=42";

    private ActivityController<AutoQuestionsListActivity> mController;

    @After
    public void closeScreen() {
        if (mController != null)
            mController.pause().stop().destroy();
    }

    /**
     * canAnswer goes in as can_answer, which the tests set to false for an asker and true for the
     * seller; private_questions is always false here.
     */
    private AutoQuestionsListActivity open(boolean canAnswer) {
        Intent intent = new Intent().putExtra("ads_id", "42").putExtra("can_answer", canAnswer)
                .putExtra("private_questions", false).putExtra("title_activity", "Вопросы и ответы");
        mController = Robolectric.buildActivity(AutoQuestionsListActivity.class, intent).setup();
        return mController.get();
    }

    /**
     * Waits in two steps because the fragment can be found before its dialog has been created and
     * shown, then returns that dialog.
     */
    private static Dialog shownDialog(AutoQuestionsListActivity activity, String tag) throws InterruptedException {
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(waitUntil(() -> list.getChildFragmentManager().findFragmentByTag(tag) != null));
        DialogFragment dialog = (DialogFragment) list.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(waitUntil(() -> dialog.getDialog() != null && dialog.getDialog().isShowing()));
        return dialog.getDialog();
    }

    /**
     * Opening gives one list request, and each accepted ask or reply is expected to add one more.
     */
    private static long listRequests() {
        return requests().stream().filter(REQUESTED_LIST::equals).count();
    }

    @Test
    public void listShowsQuestionsWithTheirAnswersAndPrivacy() throws Exception {
        serveLegacy(LIST, "{\"error\":false,\"content\":["
                + "{\"id\":5,\"user_nick\":\"petrov\",\"question\":\"Торг уместен?\",\"answer\":\"Да, небольшой\",\"created\":\"30.01.2024\",\"answered\":\"01.02.2024\"},"
                + "{\"id\":6,\"user_nick\":\"sidorov\",\"question\":\"Обмен рассматриваете?\",\"is_private\":true,\"created\":\"02.02.2024\"}]}");

        AutoQuestionsListActivity activity = open(false);

        assertTrue(waitUntil(() -> screenText(activity).contains("Обмен рассматриваете?")));
        String text = screenText(activity);
        assertTrue(text, text.contains("petrov"));
        assertTrue(text, text.contains("Да, небольшой"));
        assertEquals("Вопросы и ответы", activity.getTitle().toString());
        assertEquals(1, listRequests());
        RecyclerView list = activity.findViewById(R.id.questions_list);
        // The public first question hides the private mark and the private second one shows it.
        // With can_answer false, even the unanswered question hides its buttons.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.is_private).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.is_private).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.buttons_layout).getVisibility());
        // Each question shows the day it was asked, answered or not.
        assertEquals("30.01.2024", ((TextView) list.getChildAt(0).findViewById(R.id.question_date)).getText().toString());
        assertEquals("02.02.2024", ((TextView) list.getChildAt(1).findViewById(R.id.question_date)).getText().toString());
    }

    @Test
    public void noQuestionsShowsTheEmptyText() throws Exception {
        serveLegacy(LIST, "{\"error\":false,\"content\":[]}");

        AutoQuestionsListActivity activity = open(false);

        assertTrue(waitUntil(() -> screenText(activity).contains("Нет вопросов")));
    }

    @Test
    public void askingSendsTheQuestionAndReloadsTheList() throws Exception {
        // Adds an account of the app's type before the ask button is used.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ivanov", SakhApp.ACCOUNT_TYPE), "secret", null);
        serveLegacy(LIST, "{\"error\":false,\"content\":[]}");
        serveLegacy("/auto/questions/ask", "{\"error\":false,\"content\":{\"id\":9,\"question\":\"Какой пробег?\"}}");
        AutoQuestionsListActivity activity = open(false);
        assertTrue(waitUntil(() -> screenText(activity).contains("Нет вопросов")));

        activity.findViewById(R.id.send_message).performClick();
        Dialog dialog = shownDialog(activity, "question_dialog");
        ((EditText) dialog.findViewById(R.id.questionText)).setText("Какой пробег?");
        // 487 left plus the 13 characters typed makes 500.
        assertTrue(screenTextOf(dialog).contains("Осталось: 487"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second list request shows the list was reloaded after the accepted question.
        assertTrue(waitUntil(() -> listRequests() == 2));
        String ask = requests().stream().filter(r -> r.startsWith("POST /android/ghsJKds78dfsdg/auto/questions/ask")).findFirst().get();
        assertTrue(ask, ask.contains("sale_id=42"));
        assertTrue(ask, ask.contains("is_private=0"));
        // The body carries the ad id as sale_id, is_private=0 and the question text
        // percent-encoded as UTF-8.
        assertTrue(ask, ask.contains("question=%D0%9A%D0%B0%D0%BA%D0%BE%D0%B9%20%D0%BF%D1%80%D0%BE%D0%B1%D0%B5%D0%B3%3F"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void blankQuestionIsNotSentAndARejectedOneKeepsTheDialog() throws Exception {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ivanov", SakhApp.ACCOUNT_TYPE), "secret", null);
        serveLegacy(LIST, "{\"error\":false,\"content\":[]}");
        serveLegacy("/auto/questions/ask", "{\"error\":true,\"error_text\":\"Слишком часто\"}");
        AutoQuestionsListActivity activity = open(false);
        assertTrue(waitUntil(() -> screenText(activity).contains("Нет вопросов")));
        activity.findViewById(R.id.send_message).performClick();
        Dialog dialog = shownDialog(activity, "question_dialog");
        EditText text = dialog.findViewById(R.id.questionText);

        // Spaces alone count as blank: the field gets an error and no ask request is recorded.
        text.setText("   ");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals("Введите текст вопроса.", text.getError().toString());
        assertTrue(requests().stream().noneMatch(r -> r.contains("/ask")));

        text.setText("Цена?");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> requests().stream().anyMatch(r -> r.contains("/ask"))));
        // After the rejected question the dialog stays open and the list is not reloaded, so its
        // request count stays at 1.
        settle(300);
        assertTrue(dialog.isShowing());
        assertEquals(1, listRequests());
    }

    @Test
    public void sellerRepliesToAnUnansweredQuestion() throws Exception {
        serveLegacy(LIST, "{\"error\":false,\"content\":["
                + "{\"id\":5,\"user_nick\":\"petrov\",\"question\":\"Торг уместен?\",\"answer\":\"Да\"},"
                + "{\"id\":6,\"user_nick\":\"sidorov\",\"question\":\"Обмен?\",\"is_private\":true}]}");
        serveLegacy("/auto/questions/answer", "{\"error\":false,\"content\":{\"id\":6,\"answer\":\"Нет\"}}");
        AutoQuestionsListActivity activity = open(true);
        assertTrue(waitUntil(() -> screenText(activity).contains("Обмен?")));
        // For the seller the ask button is hidden and the answered first question shows no
        // buttons. The unanswered second one offers an answer button.
        assertEquals(View.GONE, activity.findViewById(R.id.send_message).getVisibility());
        RecyclerView list = activity.findViewById(R.id.questions_list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.buttons_layout).getVisibility());

        list.getChildAt(1).findViewById(R.id.answer_button).performClick();
        Dialog dialog = shownDialog(activity, "auto_reply_dialog");
        ((EditText) dialog.findViewById(R.id.answerText)).setText("Нет");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> listRequests() == 2));
        String answer = requests().stream().filter(r -> r.startsWith("POST /android/ghsJKds78dfsdg/auto/questions/answer")).findFirst().get();
        assertTrue(answer, answer.contains("id=6"));
        // The reply goes to question 6, and is_private=1 matches that question's flag; the answer
        // text is percent-encoded.
        assertTrue(answer, answer.contains("is_private=1"));
        assertTrue(answer, answer.contains("answer=%D0%9D%D0%B5%D1%82"));
    }

    /**
     * Same walk as in the login test, giving the text of each TextView in the dialog's window, one
     * per line.
     */
    private static String screenTextOf(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof android.widget.TextView)
            text.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
    }
}
