/*
 * Drives the login screen by typing into its fields and pressing its button against served
 * answers, then checks the account store and the authenticator. An empty field stops the request
 * and shows a toast. A refusal, or a success without a token, shows a dialog and adds no account.
 * A full answer adds the account and makes its token available through the authenticator. It also
 * creates a user row that approving the account's removal deletes.
 */
package sakh.com.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class LoginActivityTest extends ScreenTest {

    /**
     * Builds a fresh login activity, fills both fields and presses the button. Nothing is awaited
     * here, so callers wait for the outcome and can later check whether the returned activity is
     * finishing.
     */
    private static LoginActivity typeAndSend(String login, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first and appends the text of each TextView it meets, buttons
     * included, followed by a newline. This lets a dialog's message be searched with contains
     * whatever layout holds it.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    /**
     * Queries the accounts content URI with the user name appended as a path segment. The tests
     * only ask whether the cursor has a first row, and close it themselves.
     */
    private static Cursor userRow(String name) {
        return SakhApp.getContext().getContentResolver()
                .query(Uri.withAppendedPath(DatabaseContract.Accounts.CONTENT_URI, name), null, null, null, null);
    }

    @Test
    public void emptyFieldsAreNotSent() throws Exception {
        typeAndSend("ivanov", "");
        settle(200);

        assertEquals("Введите логин и пароль", ShadowToast.getTextOfLatestToast());
        // A password of "" counts as empty, and the toast comes with no request recorded at all.
        assertTrue(requests().isEmpty());
    }

    @Test
    public void refusedOrIncompleteAnswersAddNoAccount() throws Exception {
        serve("/login", "{\"error\":true,\"error_text\":\"Неверный логин или пароль\"}");
        LoginActivity refused = typeAndSend("ivanov", "wrong");
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains("Неверный логин или пароль")));
        // The expected form body lists password before login, exactly as the request was recorded.
        assertTrue(requests().contains("POST /login password=wrong&login=ivanov"));

        // This answer reports no error but its UserDetails carry no token, which the test expects
        // to end as a failed login too.
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"ivanov\"}}]}");
        LoginActivity tokenless = typeAndSend("ivanov", "secret");
        assertTrue(waitUntil(() -> dialogText(ShadowDialog.getLatestDialog()).contains("Не удалось выполнить вход")));

        assertFalse(SakhApp.isAccountExists());
        assertFalse(refused.isFinishing());
        assertFalse(tokenless.isFinishing());
    }

    @Test
    public void authenticatorGivesTheSavedTokenAndDropsTheUsersRowOnRemoval() throws Exception {
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"ivanov\",\"token\":\"t0k3n\"}}]}");
        SakhAuthenticator authenticator = new SakhAuthenticator(SakhApp.getContext());
        Account ivanov = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        Bundle before = authenticator.getAuthToken(null, ivanov, BaseController.AUTH_TOKEN_TYPE, null);
        // Before any login the authenticator has no token to give and returns an intent under
        // KEY_INTENT instead.
        assertNotNull(before.getParcelable(AccountManager.KEY_INTENT));

        typeAndSend("ivanov", "secret");
        assertTrue(waitUntil(SakhApp::isAccountExists));
        assertEquals("t0k3n", authenticator.getAuthToken(null, ivanov, BaseController.AUTH_TOKEN_TYPE, null)
                .getString(AccountManager.KEY_AUTHTOKEN));
        Cursor row = userRow("ivanov");
        assertTrue(row.moveToNext());
        row.close();

        // Approving removal also deletes the user's row from the provider, so the next query finds
        // nothing.
        assertTrue(authenticator.getAccountRemovalAllowed(null, ivanov).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        row = userRow("ivanov");
        assertFalse(row.moveToNext());
        row.close();
    }
}
