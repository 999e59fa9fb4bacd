/*
 * Serves a start feed to the main screen and checks how each section kind is drawn and where its
 * taps lead. A table holds one row per kind; the first test walks it, serving each row alone and
 * launching a fresh main activity. Views are found by walking the decor view for a shown TextView
 * with exact text, and an item row is reached by climbing parents up to the inner list. Other
 * tests cover tabbed sections, sections lacking items or a view type, and unknown kinds.
 */
package sakh.com.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import sakh.com.afisha.EventActivity;
import sakh.com.afisha.EventsPagesFragment;
import sakh.com.auto.AutoDetailsActivity;
import sakh.com.auto.AutoPagesFragment;
import sakh.com.currency.CurrencyPagesFragment;
import sakh.com.estate.main.EstatePagesFragment;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.JobMainFragment;
import sakh.com.main.MainActivity;
import sakh.com.market.MarketDetailsActivity;
import sakh.com.market.MarketPagesFragment;
import sakh.com.movies.MovieDetailsActivity;
import sakh.com.movies.MoviesPagesFragment;
import sakh.com.testing.ScreenTest;
import sakh.com.weather.WeatherPagesFragment;

public class StartFeedSectionsTest extends ScreenTest {

    /**
     * Each test serves its own feed under this path before launching the main screen, which loads
     * the feed from it.
     */
    private static final String START_FEED = "/main_page_sakhcom/index?last_section=Main";

    /** One row per section kind: its JSON, the text its item shows, its root fragment, the screen its item opens. */
    private static final Object[][] SECTIONS = {
            {"{\"type\":\"WeatherSection\",\"title\":\"Погода\",\"item_view_type\":\"List_Horizontal\",\"forecast_provider\":\"Гидрометцентр\","
                    + "\"items\":[{\"day\":\"вт\",\"date\":\"12 марта\",\"forecast\":[{\"time\":\"Утро\",\"temperature\":-3.4,\"iconCode\":1,"
                    + "\"windDetails\":{\"speed\":\"4\",\"direction\":\"С\"}}]}]}",
                    "12 марта, вт", WeatherPagesFragment.class, null},
            {"{\"type\":\"AfishaSection\",\"title\":\"Афиша\",\"item_view_type\":\"List_Horizontal\","
                    + "\"items\":[{\"type\":\"AfishaItem\",\"id\":\"5\",\"title\":\"Концерт хора\",\"age\":\"6+\"}]}",
                    "Концерт хора", EventsPagesFragment.class, EventActivity.class},
            {"{\"type\":\"AutoSection\",\"title\":\"Авто\",\"item_view_type\":\"List_Horizontal\","
                    + "\"items\":[{\"type\":\"AutoItem\",\"id\":\"7\",\"title\":\"Toyota Corolla\",\"price\":\"500 000\"}]}",
                    "Toyota Corolla", AutoPagesFragment.class, AutoDetailsActivity.class},
            {"{\"type\":\"MarketSection\",\"title\":\"Барахолка\",\"item_view_type\":\"Grid\","
                    + "\"items\":[{\"type\":\"MarketItem\",\"id\":\"101\",\"title\":\"Велосипед горный\"}]}",
                    "Велосипед горный", MarketPagesFragment.class, MarketDetailsActivity.class},
            {"{\"type\":\"JobSection\",\"title\":\"Работа\",\"item_view_type\":\"List_Vertical\","
                    + "\"items\":[{\"type\":\"VacancyItem\",\"id\":\"9\",\"name\":\"Повар\",\"company_name\":\"Кафе Уют\"}]}",
                    "Повар", JobMainFragment.class, JobDetailsActivity.class},
            {"{\"type\":\"RealtySection\",\"title\":\"Недвижимость\",\"item_view_type\":\"List_Horizontal\","
                    + "\"items\":[{\"type\":\"RealtyItem\",\"id\":\"11\",\"description\":\"2-комн. квартира\",\"price\":\"6 млн\"}]}",
                    "2-комн. квартира", EstatePagesFragment.class, sakh.com.estate.details.EstateDetailsActivity.class},
            {"{\"type\":\"CurrencySection\",\"title\":\"Курсы валют\",\"item_view_type\":\"List_Vertical\",\"date\":\"на 12 марта\","
                    + "\"items\":[{\"currency\":\"USD\",\"cbr\":\"90.1\",\"buy\":\"89.5\",\"sell\":\"91.0\",\"dynamics\":1}]}",
                    "90.1", CurrencyPagesFragment.class, null},
            {"{\"type\":\"VideoSection\",\"title\":\"Видео\",\"item_view_type\":\"List_Horizontal\","
                    + "\"items\":[{\"type\":\"VideoItem\",\"id\":\"13\",\"title\":\"Обзор недели\",\"duration\":\"3:20\"}]}",
                    "Обзор недели", MoviesPagesFragment.class, MovieDetailsActivity.class},
    };

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private static Fragment openedFromTheFeed(MainActivity activity) {
        // The feed sits in the fragment tagged "Main", and screens opened from the feed are placed
        // in content_frame of that fragment's child manager. The helper therefore returns what is
        // shown there now, which is StartPageFragment while the feed itself is visible.
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("Main");
        return container.getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void pressBack(MainActivity activity) {
        // Sends a down and then an up event, the pair a hardware back key produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Depth-first search with children in order. It returns the first shown TextView whose whole
     * text equals the given text, so partial matches and hidden copies are passed over. It returns
     * null when nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row view of the inner list that holds the text. */
    private static View itemOf(View text) {
        View view = text;
        // Climbs until the parent is a RecyclerView with id list, so RecyclerViews with other ids
        // on the way up, such as an outer feed list, are passed over.
        while (!(view.getParent() instanceof RecyclerView) || ((View) view.getParent()).getId() != R.id.list)
            view = (View) view.getParent();
        return view;
    }

    @Test
    public void everySectionKindShowsItsItemsOpensItsItemAndOpensItsSection() throws Exception {
        for (Object[] section : SECTIONS) {
            String title = (String) section[0];
            // Takes the text after the first "title":" key (9 characters long) up to the next
            // quote. In every row the section's own title precedes its items, so the weather row
            // yields "Погода".
            title = title.substring(title.indexOf("\"title\":\"") + 9);
            title = title.substring(0, title.indexOf('"'));
            // Each row is served as the whole feed, so one kind is tested at a time.
            serve(START_FEED, "{\"error\":false,\"response\":[" + section[0] + "]}");
            MainActivity activity = launch();
            String itemText = (String) section[1];

            // The section title is the assertion message, so a failure names the row.
            assertTrue(title, waitUntil(() -> findText(activity.getWindow().getDecorView(), itemText) != null));
            // Rows without a details screen, weather and currency, skip the item tap.
            if (section[3] != null) {
                itemOf(findText(activity.getWindow().getDecorView(), itemText)).performClick();
                Intent details = shadowOf(activity).getNextStartedActivity();
                assertEquals(title, ((Class<?>) section[3]).getName(), details.getComponent().getClassName());
            }
            // Tapping the section's title must place the section's root fragment in the feed's
            // content frame.
            findText(activity.getWindow().getDecorView(), title).performClick();
            settle(200);
            assertTrue(title, ((Class<?>) section[2]).isInstance(openedFromTheFeed(activity)));

            // Back must return the frame to the feed.
            pressBack(activity);
            settle(200);
            assertTrue(title, openedFromTheFeed(activity) instanceof StartPageFragment);
        }
    }

    @Test
    public void tabsShowTheSelectedTabsItemsAndShowAllOpensTheSection() throws Exception {
        // A job section with three tabs and an expandable text; only the first tab's items, the
        // vacancy, show at first.
        serve(START_FEED, "{\"error\":false,\"response\":[{\"type\":\"JobSection\",\"title\":\"Работа\","
                + "\"expandable_text\":\"Все вакансии\",\"tabs\":["
                + "{\"title\":\"Вакансии\",\"item_view_type\":\"List_Horizontal\",\"items\":[{\"type\":\"VacancyItem\",\"id\":\"9\",\"name\":\"Повар\"}]},"
                + "{\"title\":\"Компании\",\"item_view_type\":\"List_Vertical\",\"items\":[{\"type\":\"CompanyItem\",\"id\":\"3\","
                + "\"name\":\"Кафе Уют\",\"vacancies_count\":\"12\"}]},{\"title\":\"Резюме\",\"item_view_type\":\"List_Vertical\",\"items\":[]}]}]}");
        MainActivity activity = launch();
        assertTrue(waitUntil(() -> screenText(activity).contains("Повар")));
        assertFalse(screenText(activity).contains("Кафе Уют"));

        findText(activity.getWindow().getDecorView(), "Компании").performClick();
        // The companies tab shows the count as "Вакансий: 12", built from vacancies_count "12",
        // and the vacancy leaves the screen.
        assertTrue(waitUntil(() -> screenText(activity).contains("Вакансий: 12")));
        assertFalse(screenText(activity).contains("Повар"));
        // The empty resume tab empties the list, so the company line goes too.
        findText(activity.getWindow().getDecorView(), "Резюме").performClick();
        settle(100);
        assertFalse(screenText(activity).contains("Вакансий: 12"));

        // The expandable text opens the section's root fragment, just as a title tap does.
        findText(activity.getWindow().getDecorView(), "Все вакансии").performClick();
        settle(200);
        assertTrue(openedFromTheFeed(activity) instanceof JobMainFragment);
    }

    @Test
    public void kindsWithoutACaseAreDroppedAndASectionWithoutItemsShowsOnlyItsTitle() throws Exception {
        // Three sections. The news kind is dropped. A currency section without items or view type
        // keeps its title but not its expandable text. The last one shows its item and its date
        // line.
        serve(START_FEED, "{\"error\":false,\"response\":[{\"type\":\"NewsSection\",\"title\":\"Новости дня\",\"items\":[]},"
                + "{\"type\":\"CurrencySection\",\"title\":\"Курсы валют\",\"expandable_text\":\"Все курсы\"},"
                + "{\"type\":\"CurrencySection\",\"title\":\"Обмен\",\"item_view_type\":\"List_Vertical\",\"date\":\"на 12 марта\","
                + "\"items\":[{\"currency\":\"EUR\",\"cbr\":\"98.2\"}]}]}");
        MainActivity activity = launch();
        assertTrue(waitUntil(() -> screenText(activity).contains("98.2")));

        String text = screenText(activity);
        assertFalse(text.contains("Новости дня"));
        assertTrue(text.contains("Курсы валют"));
        assertFalse(text.contains("Все курсы"));
        assertTrue(text.contains("на 12 марта"));
    }

    @Test
    public void aKindUnknownToTheAppIsDroppedAndTheRestOfTheFeedShows() throws Exception {
        // The unknown kind comes first, and the currency section after it must still show, so one
        // unknown entry leaves the rest of the feed in place.
        serve(START_FEED, "{\"error\":false,\"response\":[{\"type\":\"HoroscopeSection\",\"title\":\"Гороскоп\"},"
                + "{\"type\":\"CurrencySection\",\"title\":\"Обмен\",\"item_view_type\":\"List_Vertical\",\"items\":[{\"currency\":\"EUR\",\"cbr\":\"98.2\"}]}]}");
        MainActivity activity = launch();

        assertTrue(waitUntil(() -> screenText(activity).contains("98.2")));
        assertFalse(screenText(activity).contains("Гороскоп\n"));
    }
}
