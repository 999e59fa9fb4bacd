/*
 * Checks the horoscope section of MainActivity against answers served for "/horoscope/N", where N
 * is a sign index. Without an account, sign 0 is requested. Picking a spinner position requests
 * that index. An answer whose content lacks "horo" shows a fixed error text. A signed-in account's
 * zodiac value chooses the sign. Each test waits with waitUntil for an expected text to appear in
 * screenText.
 */
package sakh.com.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.Spinner;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.main.BaseActivity;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class HoroscopeTest extends ScreenTest {

    /**
     * Builds the answer body: error is false and one content entry has a horo with a today list
     * holding the given text and a tomorrow list holding a fixed text. The text is inserted
     * without escaping, so it must contain no quotes.
     */
    private static String horoscope(String today) {
        return "{\"error\":false,\"content\":[{\"horo\":{\"today\":[{\"title\":\"Общий\",\"text\":\"" + today + "\"}],"
                + "\"tomorrow\":[{\"title\":\"Общий\",\"text\":\"Завтра спокойно\"}]}}]}";
    }

    /**
     * Opens MainActivity straight into the section with the CHANGE_SECTION action and the section
     * name "Horoscope", not through the drawer.
     */
    private static MainActivity openHoroscope() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(BaseActivity.CHANGE_SECTION)
                .putExtra(BaseActivity.SELECTED_SECTION, "Horoscope")).setup().get();
    }

    @Test
    public void withoutAnAccountTheFirstSignsHoroscopeIsShownForTodayAndTomorrow() throws Exception {
        serveLegacy("/horoscope/0", horoscope("День удачный"));

        MainActivity activity = openHoroscope();

        assertTrue(waitUntil(() -> screenText(activity).contains("День удачный")));
        String text = screenText(activity);
        // The two headings show that both the today list and the tomorrow list were rendered.
        assertTrue(text, text.contains("СЕГОДНЯ"));
        assertTrue(text, text.contains("ЗАВТРА"));
    }

    @Test
    public void choosingASignShowsItsHoroscope() throws Exception {
        serveLegacy("/horoscope/0", horoscope("День удачный"));
        serveLegacy("/horoscope/3", horoscope("Раку повезёт"));
        MainActivity activity = openHoroscope();
        assertTrue(waitUntil(() -> screenText(activity).contains("День удачный")));

        ((Spinner) activity.findViewById(R.id.horoDateSpiner)).setSelection(3);

        assertTrue(waitUntil(() -> screenText(activity).contains("Раку повезёт")));
    }

    @Test
    public void anAnswerWithoutTheHoroscopeShowsTheFixedError() throws Exception {
        // content holds one empty object, so there is no horo to show.
        serveLegacy("/horoscope/0", "{\"error\":false,\"content\":[{}]}");

        MainActivity activity = openHoroscope();

        assertTrue(waitUntil(() -> screenText(activity).contains("Не удалось получить данные. Повторите запрос позже.")));
    }

    @Test
    public void aSignedInUserGetsTheHoroscopeOfTheirSign() throws Exception {
        // The account in AccountManager and the row in the Accounts provider share the name
        // "ivanov". The row's zodiac value 4 is expected to lead both to "/horoscope/4" and to
        // spinner position 4.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ivanov", SakhApp.ACCOUNT_TYPE));
        ContentValues user = new ContentValues();
        user.put("account_user_id", 7);
        user.put("account_user_name", "ivanov");
        user.put("account_user_zodiac", 4);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DatabaseContract.Accounts.CONTENT_URI, user);
        serveLegacy("/horoscope/4", horoscope("Львам удача"));

        MainActivity activity = openHoroscope();

        assertTrue(waitUntil(() -> screenText(activity).contains("Львам удача")));
        assertEquals(4, ((Spinner) activity.findViewById(R.id.horoDateSpiner)).getSelectedItemPosition());
    }
}
