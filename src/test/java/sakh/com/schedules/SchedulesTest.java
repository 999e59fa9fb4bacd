/*
 * Checks the schedules section of the main screen against served answers. The category list
 * becomes tabs, and each category's schedule fills its page. openSchedules serves both the
 * category list and the bus schedule, then opens the section from the drawer. Tests wait for the
 * screen text and then use the toolbar search, the info menu item and the retry button, reading
 * the results as visible text.
 */
package sakh.com.schedules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class SchedulesTest extends ScreenTest {

    /**
     * Route 101's departure time is wrapped in HTML, yet the screen must show 07:00. Route 5 has
     * no to_time_ru. The spravka entries feed the help dialog.
     */
    private static final String BUSES = "{\"error\":false,\"content\":{\"list\":["
            + "{\"num\":\"101\",\"from_ru\":\"Вокзал\",\"to_ru\":\"Аэропорт\",\"from_time_ru\":\"<b>07:00</b>\",\"to_time_ru\":\"07:40\"},"
            + "{\"num\":\"5\",\"from_ru\":\"Рынок\",\"to_ru\":\"Ab\",\"from_time_ru\":\"08:00\"}],"
            + "\"spravka\":[{\"title\":\"Диспетчерская\",\"phone\":\"+70000000002\",\"address\":\"ул. Вокзальная, 2\"}]}}";

    private static MainActivity openSchedules(String list) throws Exception {
        // Both answers are served before the section opens, so its first requests already find
        // them.
        serveLegacy("/schedules", "{\"error\":false,\"content\":[{\"id\":\"bus\",\"name\":\"Автобусы\"}]}");
        serveLegacy("/schedules/bus", list);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.schedules, 0);
        return activity;
    }

    private static void search(MainActivity activity, String query) throws InterruptedException {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, false);
        settle(100);
    }

    /**
     * Collects the text of every TextView under view, depth first and one per line. It is used on
     * the dialog's own window.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(text(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    @Test
    public void categoriesBecomeTabsAndEachListsItsSchedule() throws Exception {
        MainActivity activity = openSchedules(BUSES);

        // Rows are expected to show origin and destination joined as "from - to".
        assertTrue(waitUntil(() -> screenText(activity).contains("Вокзал - Аэропорт")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Автобусы"));
        assertTrue(text, text.contains("07:00"));
        assertTrue(text, text.contains("Рынок - Ab"));
    }

    @Test
    public void helpShowsTheReferenceEntries() throws Exception {
        MainActivity activity = openSchedules(BUSES);
        assertTrue(waitUntil(() -> screenText(activity).contains("Вокзал - Аэропорт")));

        shadowOf(activity).clickMenuItem(R.id.info);
        settle(100);

        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = text(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("Диспетчерская"));
        assertTrue(text, text.contains("+70000000002"));
    }

    @Test
    public void searchMatchesNumberDestinationAndOriginJoined() throws Exception {
        MainActivity activity = openSchedules(BUSES);
        assertTrue(waitUntil(() -> screenText(activity).contains("Вокзал - Аэропорт")));

        // The lower-case query must still find Аэропорт, so the match ignores case.
        search(activity, "аэропорт");
        assertFalse(screenText(activity).contains("Рынок - Ab"));
        assertTrue(screenText(activity).contains("Вокзал - Аэропорт"));
        // 5ab matches only when the number and the destination are joined without a separator, so
        // that 5 and Ab give 5Ab.
        search(activity, "5ab");
        assertTrue(screenText(activity).contains("Рынок - Ab"));
        assertFalse(screenText(activity).contains("Вокзал - Аэропорт"));
        // An empty query restores every row.
        search(activity, "");
        assertTrue(screenText(activity).contains("Вокзал - Аэропорт"));
    }

    @Test
    public void anEmptyScheduleSaysSo() throws Exception {
        MainActivity activity = openSchedules("{\"error\":false,\"content\":{\"list\":[]}}");

        assertTrue(waitUntil(() -> screenText(activity).contains("Нет расписаний")));
    }

    @Test
    public void aScheduleErrorShowsTheServersTextAndRetryAsksAgain() throws Exception {
        MainActivity activity = openSchedules("{\"error\":true,\"error_text\":\"Расписание обновляется\"}");
        assertTrue(waitUntil(() -> screenText(activity).contains("Расписание обновляется")));
        // The schedule answer is replaced before the retry, so the rows appearing proves a new
        // request was made.
        serveLegacy("/schedules/bus", BUSES);

        ((View) activity.findViewById(R.id.schedule_list).getParent().getParent()).findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Вокзал - Аэропорт")));
    }
}
