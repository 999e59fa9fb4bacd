/*
 * Tests the Afisha section through Robolectric with stubbed replies. The section list becomes
 * tabs, and each tab loads its own partitions from the path named by its url. The first tab lists
 * its events, and another tab picks a partition by date with a spinner. Clicking an event starts
 * EventActivity with the event id. The details screen renders the HTML description and lists the
 * schedule with each place's contacts. The tests also cover an empty first partition and an error
 * reply for the sections.
 */
package sakh.com.afisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class AfishaTest extends ScreenTest {

    /**
     * Each section's url becomes the path of its partitions request, as in /afisha/main and
     * /afisha/cinema.
     */
    private static final String SECTIONS = "{\"error\":false,\"content\":[{\"name\":\"Главное\",\"url\":\"main\"},{\"name\":\"Кино\",\"url\":\"cinema\"}]}";
    private static final String MAIN = "{\"error\":false,\"content\":[{\"ID\":\"p1\",\"Name\":\"Сегодня\",\"Events\":["
            + "{\"ID\":\"501\",\"Name\":\"Щелкунчик\",\"type\":\"Балет\",\"Age\":\"6+\",\"Rating\":[4,10],\"status\":\"on\"}]}]}";
    /**
     * The schedule places the event at Театр and Клуб, but only Театр has a contacts entry, which
     * the schedule test relies on.
     */
    private static final String DETAILS = "{\"error\":false,\"content\":{\"ID\":\"501\",\"Name\":\"Щелкунчик\","
            + "\"Desc\":\"<b>Балет</b> в двух актах\",\"type\":\"Балет\",\"Age\":\"6+\",\"Rating\":[4,10],"
            + "\"tickets_url\":\"https://tickets.example/501\","
            + "\"sheldules\":[{\"date\":\"17 декабря\",\"places\":[{\"place\":\"Театр\",\"seanses\":[\"18:00\",\"20:00\"]},"
            + "{\"place\":\"Клуб\",\"seanses\":[\"21:00\"]}]}],"
            + "\"places\":[{\"title\":\"Театр\",\"address\":\"ул. Ленина, 1\",\"phone\":\"+7 000 11-22\"}]}}";

    private static MainActivity openAfisha() throws InterruptedException {
        // Opens Afisha through the navigation menu item, the same path a drawer tap takes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.afisha, 0);
        return main;
    }

    @Test
    public void sectionsBecomeTabsAndTheFirstListsItsEventsWhichOpenTheirDetails() throws Exception {
        serveLegacy("/afisha", SECTIONS);
        serveLegacy("/afisha/main", MAIN);
        MainActivity main = openAfisha();

        assertTrue(waitUntil(() -> screenText(main).contains("Щелкунчик")));
        assertTrue(screenText(main).contains("Кино"));
        RecyclerView list = main.findViewById(R.id.billboardGrid);
        // Clicking the first row is expected to start EventActivity with the event id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("501", details.getStringExtra("event_id"));
        // Served before the activity is built, because the details request is sent during its
        // setup.
        serveLegacy("/afisha/id/501", DETAILS);
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, details).setup().get();
        // The <b> tags in Desc are rendered, so only the plain text is searched.
        assertTrue(waitUntil(() -> screenText(activity).contains("Балет в двух актах")));
        // The title comes from the event name.
        assertEquals("Щелкунчик", activity.getTitle().toString());
    }

    @Test
    public void scheduleListsEachPlaceWithTheContactsOfTheSameName() throws Exception {
        serveLegacy("/afisha/id/501", DETAILS);
        Intent intent = new Intent().putExtra("event_id", "501").putExtra("event_name", "Щелкунчик");
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, intent).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 1")));
        String text = screenText(activity);
        // The place name is followed on the next line by the address of the contacts entry whose
        // title matches it.
        assertTrue(text, text.contains("Театр\r\nул. Ленина, 1"));
        assertTrue(text.contains("+7 000 11-22"));
        // Each session time is indented with three tabs and sits on its own line.
        assertTrue(text.contains("\t\t\t18:00\r\n\t\t\t20:00\r\n"));
        // Клуб has no contacts entry, so its name is followed by an empty line.
        assertTrue(text.contains("Клуб\r\n\n"));
    }

    private static EventsPageFragment page(MainActivity main, String title) {
        // Looks for the page among the child fragments of the fragment tagged Afisha and returns
        // null until that page exists. This is why the caller checks for null inside waitUntil.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("Afisha").getChildFragmentManager().getFragments())
            if (f instanceof EventsPageFragment && title.equals(((EventsPageFragment) f).getTitle()))
                return (EventsPageFragment) f;
        return null;
    }

    @Test
    public void otherSectionsPickAPartitionByDateAndOpenTheEventOfThatDate() throws Exception {
        serveLegacy("/afisha", SECTIONS);
        serveLegacy("/afisha/main", MAIN);
        // Two partitions by date; the second holds an event whose status is not "on" and that
        // carries a status title and color.
        serveLegacy("/afisha/cinema", "{\"error\":false,\"content\":["
                + "{\"Name\":\"17 декабря\",\"Events\":[{\"ID\":\"601\",\"Name\":\"Аватар\",\"Rating\":[3,5],\"Comments\":2}]},"
                + "{\"Name\":\"18 декабря\",\"Events\":[{\"ID\":\"602\",\"Name\":\"Дюна\",\"Rating\":[4,8],"
                + "\"status\":\"cancelled\",\"statusTitle\":\"Отменено\",\"statusColor\":\"#FF0000\"}]}]}");
        MainActivity main = openAfisha();
        assertTrue(waitUntil(() -> page(main, "Кино") != null && screenText(main).contains("Аватар")));
        View cinema = page(main, "Кино").getView();
        // Аватар's rating [3,5] is expected to appear as "(5)".
        assertTrue(screenText(main).contains("(5)"));

        ((Spinner) cinema.findViewById(R.id.date_spinner)).setSelection(1);
        assertTrue(waitUntil(() -> screenText(main).contains("Дюна")));
        RecyclerView list = cinema.findViewById(R.id.billboardGrid);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A status other than "on" shows statusTitle in a visible status view.
        assertEquals("Отменено", ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.status).getVisibility());
        row.performClick();

        // The click opens the event of the selected date, not one from the first partition.
        assertEquals("602", shadowOf(main).getNextStartedActivity().getStringExtra("event_id"));
    }

    @Test
    public void firstPartitionWithoutEventsShowsNoEventsAndASectionsErrorShowsItsText() throws Exception {
        serveLegacy("/afisha", SECTIONS);
        // The first partition is empty even though the second has an event; the page still shows
        // the no-events state.
        serveLegacy("/afisha/main", "{\"error\":false,\"content\":[{\"Name\":\"Сегодня\",\"Events\":[]},"
                + "{\"Name\":\"Завтра\",\"Events\":[{\"ID\":\"1\",\"Name\":\"Концерт\",\"Rating\":[0,0]}]}]}");
        MainActivity main = openAfisha();
        assertTrue(waitUntil(() -> screenText(main).contains("Событий нет")));
        // Child 2 of the page's flipper is the no-events layout.
        assertEquals(2, ((ViewFlipper) page(main, "Главное").getView().findViewById(R.id.flipper)).getDisplayedChild());

        // A new activity picks up the changed sections reply and shows its error_text.
        serveLegacy("/afisha", "{\"error\":true,\"error_text\":\"Афиша обновляется\"}");
        MainActivity again = openAfisha();
        assertTrue(waitUntil(() -> screenText(again).contains("Афиша обновляется")));
    }
}
