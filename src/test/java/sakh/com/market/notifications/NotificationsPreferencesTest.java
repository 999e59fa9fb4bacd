/*
 * Robolectric tests for the market notification-settings screen. Each test serves a canned JSON
 * answer for the settings path and opens the activity as a signed-in user. It then waits until the
 * screen text and the recorded requests match what is expected. One test flips the only checkbox
 * and saves it; the other checks that an error answer's text is shown.
 */
package sakh.com.market.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.CheckBox;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

/** The market's notification settings: read from the server, changed and saved back. */
public class NotificationsPreferencesTest extends ScreenTest {

    private static final String SETTINGS = "/market/v2/my/settings/notifications";

    /**
     * Stores an account with an auth token before building the activity, so the screen loads as a
     * signed-in user. setup() creates, starts and resumes the activity.
     */
    private static NotificationsPreferencesActivity open() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
        return Robolectric.buildActivity(NotificationsPreferencesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationsPreferencesActivity.class)).setup().get();
    }

    @Test
    public void settingsAreShownChangedAndSavedWithTheirNames() throws Exception {
        // The served value "1" should show as a checked box. The "content" text should come back
        // later as the toast after saving.
        serveLegacy(SETTINGS, "{\"error\":false,\"content\":\"Сохранено\",\"response\":{\"inputs\":"
                + "[{\"name\":\"new_question\",\"label\":\"Новые вопросы\",\"value\":\"1\"}]}}");
        NotificationsPreferencesActivity activity = open();
        assertTrue(waitUntil(() -> screenText(activity).contains("Новые вопросы")));
        CheckBox box = activity.findViewById(R.id.notification_preference);
        assertTrue(box.isChecked());

        // Clicking unchecks the box, so saving must post the field under its served name with
        // value 0.
        box.performClick();
        activity.findViewById(R.id.save_preferences_button).performClick();

        assertTrue(waitUntil(() -> requests().contains("POST /android/ghsJKds78dfsdg" + SETTINGS + " new_question=0")));
        assertTrue(waitUntil(() -> "Сохранено".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void errorAnswerShowsItsText() throws Exception {
        serveLegacy(SETTINGS, "{\"error\":true,\"error_text\":\"Требуется авторизация\"}");
        NotificationsPreferencesActivity activity = open();
        assertTrue(waitUntil(() -> screenText(activity).contains("Требуется авторизация")));
        // Exactly one recorded request means the error answer leads to no retry and no further
        // call.
        assertEquals(1, requests().size());
    }
}
