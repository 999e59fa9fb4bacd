/*
 * Shows the outages screen as a fragment inside the main screen and checks how the server's
 * categories become pager tabs and which tab opens first. It also checks that an empty category
 * list ends on the error page and that the search field filters the loaded outages. Each test
 * serves the category list at /power and one outage list per category id at /power/<id> before the
 * fragment is attached.
 */
package sakh.com.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

/**
 * The power screen has no drawer entry; it is shown the way its code allows, as a fragment in the
 * main screen's content frame.
 */
public class PowerTest extends ScreenTest {

    /**
     * commitNow attaches the fragment before the method returns, so loading has begun and callers
     * can wait on the screen straight away.
     */
    private static MainActivity showPower() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, PowerPagesFragment.newInstance()).commitNow();
        return activity;
    }

    /**
     * The text is put into the JSON unescaped, so it must contain no quotes or backslashes.
     */
    private static String outages(String text) {
        return "{\"error\":false,\"content\":{\"list\":[{\"text\":\"" + text + "\"}]}}";
    }

    @Test
    public void categoriesBecomeTabsAndTheListShowsTheOutages() throws Exception {
        serveLegacy("/power", "{\"error\":false,\"content\":[{\"id\":\"e\",\"name\":\"Свет\"}]}");
        // The outage text carries HTML bold tags; the screen shows it without them, which the
        // first check relies on.
        serveLegacy("/power/e", outages("<b>ул. Лесная</b> с 9:00 до 17:00"));

        MainActivity activity = showPower();

        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Лесная с 9:00 до 17:00")));
        assertTrue(screenText(activity).contains("Свет"));
        // The fragment sets the main screen's action bar title, whatever the category names are.
        assertEquals("Отключения электроэнергии", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anEmptyCategoryListEndsTheWaitWithTheErrorPage() throws Exception {
        // An empty category array is treated as a failure, so the wait ends on the error page
        // rather than on an empty pager.
        serveLegacy("/power", "{\"error\":false,\"content\":[]}");
        MainActivity activity = showPower();

        assertTrue(waitUntil(() -> activity.findViewById(R.id.retry_button).isShown()));
        assertTrue(screenText(activity).contains("Не удалось получить данные. Повторите запрос позже."));
    }

    @Test
    public void withThreeCategoriesTheSecondOpensFirst() throws Exception {
        // With three categories the pager starts on index 1, so the second category's outages are
        // the ones loaded and shown.
        serveLegacy("/power", "{\"error\":false,\"content\":[{\"id\":\"e\",\"name\":\"Свет\"},{\"id\":\"w\",\"name\":\"Вода\"},{\"id\":\"h\",\"name\":\"Тепло\"}]}");
        serveLegacy("/power/e", outages("Свет: ул. Лесная"));
        serveLegacy("/power/w", outages("Вода: ул. Речная"));
        serveLegacy("/power/h", outages("Тепло: ул. Южная"));

        MainActivity activity = showPower();

        assertTrue(waitUntil(() -> screenText(activity).contains("Вода: ул. Речная")));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void searchKeepsTheMatchingOutagesAndNoMatchShowsTheEmptyLayout() throws Exception {
        serveLegacy("/power", "{\"error\":false,\"content\":[{\"id\":\"e\",\"name\":\"Свет\"}]}");
        serveLegacy("/power/e", "{\"error\":false,\"content\":{\"list\":[{\"text\":\"ул. Лесная\"},{\"text\":\"ул. Речная\"}]}}");
        MainActivity activity = showPower();
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Речная")));
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();

        // Filtering ignores case: "РЕЧ" keeps "ул. Речная" and drops "ул. Лесная".
        search.setQuery("РЕЧ", false);
        settle(100);
        assertFalse(screenText(activity).contains("ул. Лесная"));
        search.setQuery("Полевая", false);
        settle(100);

        assertFalse(screenText(activity).contains("ул. Речная"));
        // With no match, the flipper that holds the refresh view switches to its third child,
        // index 2.
        assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.refresh).getParent()).getDisplayedChild());
    }
}
