/*
 * Tests the user profile screen, both for another user's profile and for the signed-in user's own,
 * against served profile answers. Helpers sign in through the app's real sign-in screen, open a
 * profile with a login extra, and search view trees, dialog windows included, for rows, fields and
 * text. The tests check the shown fields and menu items, the intents that get started, the
 * requests sent for violation reports, sign-out with its confirmation, and the balance top-up,
 * which asks the server for a payment page url. SakhApp holds the sign-in state, and the id and
 * token from the sign-in answer turn up later as the account number and as a cookie.
 */
package sakh.com.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sakh.com.authenticate.LoginActivity;
import sakh.com.main.BaseActivity;
import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.profile.payment.PaymentActivity;
import sakh.com.testing.ScreenTest;

public class ProfileActivityTest extends ScreenTest {

    /**
     * Another user's profile, with 3 likes and 12 dislikes so that two different plural forms get
     * checked, and one Web contact.
     */
    private static final String PETROV = "{\"error\":false,\"content\":[{\"login\":\"petrov\",\"name\":\"Пётр\","
            + "\"city\":\"Корсаков\",\"rating\":5,\"reputation\":0,\"reputation_likes\":3,\"reputation_dislikes\":12,"
            + "\"contacts\":[{\"type\":\"Web\",\"data\":\"petrov.example\"}]}]}";
    /**
     * The own profile's answer; its balance comes as a string, while the account number shown on
     * screen comes from the sign-in answer's id.
     */
    private static final String IVANOV = "{\"error\":false,\"content\":[{\"login\":\"ivanov\",\"rating\":1,"
            + "\"reputation\":2,\"balance\":\"150\"}]}";

    /** Signs in through the app's own sign-in screen, with the portal's answer for this user. */
    private static void signIn(String name) throws Exception {
        // The sign-in answer goes through serve, not serveLegacy; its id 7 and token "t0k3n" are
        // what later checks expect as the account number and as the cookie value.
        serve("/login", "{\"error\":false,\"content\":[{\"UserDetails\":{\"id\":7,\"name\":\"" + name
                + "\",\"balance\":150,\"token\":\"t0k3n\"}}]}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The click only starts the sign-in request, so this waits until SakhApp reports an
        // account before any profile is opened.
        assertTrue(waitUntil(SakhApp::isAccountExists));
    }

    /** The profile screen as the market's questions list opens it for a user name. */
    private static ProfileActivity open(String login) throws Exception {
        // The login extra alone selects the profile, and the settle gives the first loading pass
        // time to run before callers inspect the screen.
        Intent intent = new Intent(SakhApp.getContext(), ProfileActivity.class).putExtra("user_profile_login", login);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        settle(100);
        return activity;
    }

    private static Menu menu(ProfileActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Takes the latest dialog from any window; callers use it right after the action that shows
     * the dialog they want.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Searches depth-first in child order, testing the view itself first, so it returns the
     * outermost and earliest match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The list row whose data line shows this text. */
    private static View rowShowing(View view, String text) {
        // The text must match exactly, and the TextView's parent is returned because that parent
        // is the row the tests click.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (View) view.getParent();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String screenTextOf(AlertDialog dialog) {
        StringBuilder text = new StringBuilder();
        // A dialog's views sit in its own window, so its text is gathered from that window's decor
        // view rather than from the activity.
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Appends each TextView's text followed by a newline, walking the tree depth-first in child
     * order.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void someonesProfileShowsTheServersAnswer() throws Exception {
        serveLegacy("/user_home_page/petrov", PETROV);

        ProfileActivity activity = open("petrov");

        assertTrue(waitUntil(() -> screenText(activity).contains("Корсаков")));
        String text = screenText(activity);
        assertTrue(text.contains("Пётр"));
        // The 3 likes take the form used for a last digit of 2 to 4, and the 12 dislikes take the
        // form used for 11 to 14.
        assertTrue(text.contains("3 пользователя"));
        assertTrue(text.contains("12 пользователей"));
        assertTrue(text.contains("petrov.example"));
        // Another user's profile has no top-up action; its menu shows the report item and hides
        // sign-out.
        assertFalse(text.contains("Пополнить баланс"));
        assertEquals("petrov", activity.getTitle().toString());
        assertTrue(menu(activity).findItem(R.id.violation_user).isVisible());
        assertFalse(menu(activity).findItem(R.id.profile_exit).isVisible());
    }

    @Test
    public void contactsOpenTheirAppsAndTheButtonOpensAChat() throws Exception {
        serveLegacy("/user_home_page/petrov", "{\"error\":false,\"content\":[{\"login\":\"petrov\",\"contacts\":["
                + "{\"type\":\"Web\",\"data\":\"petrov.example\"},{\"type\":\"Email\",\"data\":\"p@mail.example\"},"
                + "{\"type\":\"Address\",\"data\":\"Корсаков, Советская 1\"}]}]}");
        ProfileActivity activity = open("petrov");
        assertTrue(waitUntil(() -> screenText(activity).contains("p@mail.example")));

        rowShowing(activity.getWindow().getDecorView(), "petrov.example").performClick();
        assertEquals("http://petrov.example", shadowOf(activity).getNextStartedActivity().getDataString());
        rowShowing(activity.getWindow().getDecorView(), "p@mail.example").performClick();
        // The email row starts a chooser, whose wrapped ACTION_SEND intent carries the address as
        // the first EXTRA_EMAIL entry.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("p@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        rowShowing(activity.getWindow().getDecorView(), "Корсаков, Советская 1").performClick();
        // The address row opens a geo url with the address url-encoded as the query.
        assertEquals("geo:0,0?q=" + Uri.encode("Корсаков, Советская 1"), shadowOf(activity).getNextStartedActivity().getData().toString());

        // The chat button starts the messenger screen with a url that ends in the profile's login
        // as nick.
        activity.findViewById(R.id.sendMessageButton).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("sakh.com.messenger.MessengerActivity", chat.getComponent().getClassName());
        assertEquals("https://chat.example/?nick=petrov", chat.getStringExtra("messenger_url"));
    }

    @Test
    public void failedLoadShowsTheErrorPage() throws Exception {
        serveLegacy("/user_home_page/nobody", "{\"error\":true,\"error_text\":\"Пользователь не найден\"}");

        ProfileActivity activity = open("nobody");

        // The page shows a fixed load-failure message; this check does not look for the server's
        // error_text.
        assertTrue(waitUntil(() -> screenText(activity).contains("Не удалось загрузить профиль")));
    }

    @Test
    public void violationReportIsSentForTheShownUser() throws Exception {
        serveLegacy("/user_home_page/petrov", PETROV);
        serveLegacy("/user_report", "{\"error\":false,\"content\":true}");
        ProfileActivity activity = open("petrov");

        shadowOf(activity).clickMenuItem(R.id.violation_user);
        AlertDialog dialog = latestDialog();
        // The report text goes into the first EditText in the dialog, and the positive button
        // sends it.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Спам в объявлениях");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> "Сообщение о нарушении успешно отправлено!".equals(ShadowToast.getTextOfLatestToast())));
        // The report is sent as a POST with the shown login as user; the text is form-encoded, so
        // the check matches its percent-encoded bytes rather than the Cyrillic letters.
        String request = requests().stream().filter(r -> r.contains("/user_report")).findFirst().get();
        assertTrue(request, request.startsWith("POST "));
        assertTrue(request, request.contains("user=petrov"));
        assertTrue(request, request.contains("violation_text=%D0%A1%D0%BF%D0%B0%D0%BC"));
    }

    @Test
    public void violationReportWithoutTextSendsNothingAndAnErrorAnswerShowsItsText() throws Exception {
        serveLegacy("/user_home_page/petrov", PETROV);
        serveLegacy("/user_report", "{\"error\":true,\"error_text\":\"Слишком много жалоб\"}");
        ProfileActivity activity = open("petrov");

        shadowOf(activity).clickMenuItem(R.id.violation_user);
        // Confirming with an empty field sends no request; the 300 ms settle gives a request time
        // to arrive before the check that none did.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertFalse(requests().stream().anyMatch(r -> r.contains("/user_report")));

        shadowOf(activity).clickMenuItem(R.id.violation_user);
        AlertDialog dialog = latestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Оскорбления");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An error answer to the report shows its error_text as a toast.
        assertTrue(waitUntil(() -> "Слишком много жалоб".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void ownProfileShowsTheBalanceAndSignsOut() throws Exception {
        signIn("ivanov");
        serveLegacy("/user_home_page/IVANOV", IVANOV);

        // The user signed in as "ivanov" but the profile is opened as "IVANOV", and the
        // own-profile layout still appears, so the login match ignores case.
        ProfileActivity activity = open("IVANOV");

        assertTrue(waitUntil(() -> screenText(activity).contains("Баланс: 150 р.")));
        // "#7" is the id from the sign-in answer, not a field of the profile answer.
        assertTrue(screenText(activity).contains("Личный счет #7"));
        assertEquals(View.GONE, activity.findViewById(R.id.sendMessageButton).getVisibility());
        assertFalse(menu(activity).findItem(R.id.violation_user).isVisible());
        assertTrue(menu(activity).findItem(R.id.profile_exit).isVisible());

        shadowOf(activity).clickMenuItem(R.id.profile_exit);
        // Confirming sign-out clears the account, finishes the screen, and starts the main screen
        // switched to the Main section.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(activity::isFinishing));
        assertFalse(SakhApp.isAccountExists());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(BaseActivity.CHANGE_SECTION, main.getAction());
        assertEquals("Main", main.getStringExtra(BaseActivity.SELECTED_SECTION));
        // A main screen built from that intent shows the first child of its navigation header
        // flipper, the state it takes once the account is gone.
        MainActivity after = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        View header = ((NavigationView) after.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(0, ((ViewFlipper) header.findViewById(R.id.flipper)).getDisplayedChild());
    }

    @Test
    public void declinedSignOutKeepsTheAccount() throws Exception {
        signIn("ivanov");
        serveLegacy("/user_home_page/ivanov", IVANOV);
        ProfileActivity activity = open("ivanov");

        shadowOf(activity).clickMenuItem(R.id.profile_exit);
        // The negative button leaves both the account and the screen as they were.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);

        assertTrue(SakhApp.isAccountExists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void balanceTopUpOpensThePaymentPageTheServerNames() throws Exception {
        signIn("ivanov");
        serveLegacy("/user_home_page/ivanov", IVANOV);
        serveLegacy("/balance/payment_url", "{\"error\":false,\"content\":\"https://pay.portal.example/topup?id=7\"}");
        ProfileActivity activity = open("ivanov");
        // balance_up exists only after the own profile has loaded, so the test waits for the view
        // itself rather than for text.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.balance_up) != null));

        // The click requests /balance/payment_url and starts the payment screen with the url from
        // the answer.
        activity.findViewById(R.id.balance_up).performClick();

        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        settle(100);
        WebView webView = page.findViewById(R.id.webView);
        // The payment screen loads that url and sets the sign-in token as a cookie for both the
        // page url and API_URL.
        assertEquals("https://pay.portal.example/topup?id=7", shadowOf(webView).getLastLoadedUrl());
        assertEquals("token=t0k3n", CookieManager.getInstance().getCookie("https://pay.portal.example/topup?id=7"));
        assertEquals("token=t0k3n", CookieManager.getInstance().getCookie(BaseController.API_URL));
    }

    @Test
    public void balanceTopUpErrorIsShownAndOpensNothing() throws Exception {
        signIn("ivanov");
        serveLegacy("/user_home_page/ivanov", IVANOV);
        serveLegacy("/balance/payment_url", "{\"error\":true,\"error_text\":\"Платежи временно недоступны\"}");
        ProfileActivity activity = open("ivanov");
        assertTrue(waitUntil(() -> activity.findViewById(R.id.balance_up) != null));

        activity.findViewById(R.id.balance_up).performClick();

        // Waits for an AlertDialog that is also showing, because until then the latest dialog may
        // be an earlier or different one.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(screenTextOf(latestDialog()).contains("Платежи временно недоступны"));
        // A failed url request starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void likesAndDislikesTakeTheRussianPluralOfTheirLastDigits() {
        // The form follows the last digits: 1 and 21 end in 1; 3 and 104 end in 2 to 4; 0, 11 and
        // 14 take the many-form, and so does 112, because its last two digits, 12, fall in 11 to
        // 14 even though its last digit is 2.
        assertEquals("пользователь", ProfileFragment.getEndingString(1));
        assertEquals("пользователь", ProfileFragment.getEndingString(21));
        assertEquals("пользователя", ProfileFragment.getEndingString(3));
        assertEquals("пользователя", ProfileFragment.getEndingString(104));
        assertEquals("пользователей", ProfileFragment.getEndingString(0));
        assertEquals("пользователей", ProfileFragment.getEndingString(11));
        assertEquals("пользователей", ProfileFragment.getEndingString(14));
        assertEquals("пользователей", ProfileFragment.getEndingString(112));
    }
}
