/*
 * Robolectric tests for the video section. They cover the category tab in the main drawer, a
 * category's paged list, search, favorites, the details screen and how it handles incoming links.
 * Responses are built by movies() and served under the legacy prefix. List pages are asked as a
 * start position and a row count of 31, and the tests check the screen text, list sizes, started
 * intents and recorded requests.
 */
package sakh.com.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sakh.com.main.BaseActivity;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class MoviesTest extends ScreenTest {

    /**
     * Two categories with totals. The 12 of the second one should appear on screen as "(12)".
     */
    private static final String CATEGORIES = "{\"error\":false,\"content\":[{\"cats\":["
            + "{\"title\":\"Новое\",\"url\":\"new\",\"count\":40},{\"title\":\"Спорт\",\"url\":\"sport\",\"count\":12}]}]}";

    /**
     * Builds a list answer whose count is the server total, independent of how many items are
     * listed, with one item per title. Each id is the title's hashCode masked to its low 16 bits,
     * so a test can recompute an id from the title alone. Passing no titles gives an empty items
     * array.
     */
    private static String movies(int count, String... titles) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < titles.length; i++)
            items.append(i == 0 ? "" : ",").append("{\"id\":\"").append(titles[i].hashCode() & 0xffff)
                    .append("\",\"title\":\"").append(titles[i]).append("\",\"duration\":\"03:15\",\"nick\":\"ivan\",\"date\":\"вчера\",\"shows\":10,\"category\":\"new\"}");
        return "{\"error\":false,\"content\":[{\"count\":" + count + ",\"items\":[" + items + "]}]}";
    }

    @Test
    public void sectionOpensOnTheNewTabAndACategoryOpensItsList() throws Exception {
        serveLegacy("/video/", CATEGORIES);
        serveLegacy("/video/cats", CATEGORIES);
        // The first page is always asked from position 0 with 31 rows.
        serveLegacy("/video/new/pos/0/rows/31", movies(1, "Закат над морем"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.video, 0);

        assertTrue(waitUntil(() -> screenText(main).contains("Закат над морем")));
        assertTrue(waitUntil(() -> screenText(main).contains("(12)")));
        RecyclerView categories = main.findViewById(R.id.categoryList);
        // Adapter position 1 is the second category, so the started list should be its own.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root).performClick();

        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MoviesListActivity.class.getName(), list.getComponent().getClassName());
        // Served after the intent is captured and before the list activity is built from that
        // intent.
        serveLegacy("/video/sport/pos/0/rows/31", movies(1, "Финал кубка"));
        MoviesListActivity activity = Robolectric.buildActivity(MoviesListActivity.class, list).setup().get();
        assertTrue(waitUntil(() -> screenText(activity).contains("Финал кубка")));
        // The title comes from the clicked category's name carried in the intent.
        assertEquals("Спорт", activity.getTitle().toString());
    }

    @Test
    public void detailsShowTheVideoAndTheOthersOfItsCategory() throws Exception {
        serveLegacy("/video/id/77", "{\"error\":false,\"content\":[{\"id\":\"77\",\"title\":\"Закат над морем\","
                + "\"description\":\"Снято с маяка\",\"nick\":\"ivan\",\"date\":\"вчера\",\"category\":\"new\",\"shows\":5}]}");
        serveLegacy("/video/new/pos/0/rows/31", movies(1, "Шторм"));
        Intent intent = new Intent().putExtra("movie_id", "77");

        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("Шторм")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Закат над морем"));
        assertTrue(text.contains("Снято с маяка"));
    }

    /**
     * Joins prefix plus i for i from `from` up to, but not including, `to`, separated by "|". For
     * example, titles("Видео ", 0, 3) gives "Видео 0|Видео 1|Видео 2", which callers split back
     * into an array.
     */
    private static String titles(String prefix, int from, int to) {
        StringBuilder names = new StringBuilder();
        for (int i = from; i < to; i++)
            names.append(i == from ? "" : "|").append(prefix).append(i);
        return names.toString();
    }

    private static MoviesListActivity openList(String category) {
        Intent intent = new Intent().putExtra("movies_category_title", "Список").putExtra("movies_category_id", category);
        return Robolectric.buildActivity(MoviesListActivity.class, intent).setup().get();
    }

    /**
     * Counts recorded requests for any page of the "new" category.
     */
    private static long pagesAsked() {
        return requests().stream().filter(r -> r.contains("/video/new/pos/")).count();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheTotalIsListed() throws Exception {
        // A total of 40 with 31 rows on the first page, so the second page starts at 31 and holds
        // the remaining 9.
        serveLegacy("/video/new/pos/0/rows/31", movies(40, titles("Видео ", 0, 31).split("\\|")));
        serveLegacy("/video/new/pos/31/rows/31", movies(40, titles("Видео ", 31, 40).split("\\|")));
        MoviesListActivity activity = openList("new");
        RecyclerView list = activity.findViewById(R.id.moviesList);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 31));

        // Reaching the last loaded row should ask for the next page.
        list.scrollToPosition(30);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 40));
        // Once all 40 rows are listed, reaching the end must not ask for a third page, so the
        // count below stays at 2.
        list.scrollToPosition(39);
        settle(200);

        assertEquals(2, pagesAsked());
        assertEquals(40, list.getAdapter().getItemCount());
    }

    @Test
    public void searchAsksForTheTrimmedQueryAndShowsNothingFound() throws Exception {
        serveLegacy("/video/new/pos/0/rows/31", movies(1, "Закат над морем"));
        // The query is trimmed at both ends while its inner space is kept, and the recorded path
        // shows it unencoded.
        serveLegacy("/video/search/кот пес/pos/0/rows/31", "{\"error\":false,\"content\":[{\"count\":0,\"items\":[]}]}");
        MoviesListActivity activity = openList("new");
        assertTrue(waitUntil(() -> screenText(activity).contains("Закат над морем")));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // true submits the query, just as pressing search on the keyboard would.
        search.setQuery("  кот пес ", true);

        assertTrue(waitUntil(() -> screenText(activity).contains("Ничего не найдено")));
        assertTrue(requests().toString(), requests().contains("GET /android/ghsJKds78dfsdg/video/search/кот пес/pos/0/rows/31"));
    }

    @Test
    public void searchResultsReplaceTheCategorysRows() throws Exception {
        serveLegacy("/video/new/pos/0/rows/31", movies(3, "Закат", "Рассвет", "Полдень"));
        serveLegacy("/video/search/шторм/pos/0/rows/31", movies(1, "Шторм"));
        MoviesListActivity activity = openList("new");
        assertTrue(waitUntil(() -> screenText(activity).contains("Полдень")));

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("шторм", true);

        assertTrue(waitUntil(() -> screenText(activity).contains("Шторм")));
        // Search results replace the category's rows rather than being added after them.
        assertFalse(screenText(activity).contains("Полдень"));
    }

    @Test
    public void longPressInFavoritesRemovesTheVideoThereAndOnTheServer() throws Exception {
        serveLegacy("/video/favorites/pos/0/rows/31", movies(2, "Первое", "Второе"));
        MoviesListActivity activity = openList("favorites");
        RecyclerView list = activity.findViewById(R.id.moviesList);
        assertTrue(waitUntil(() -> screenText(activity).contains("Второе")));

        // A long press on row 0 asks to remove it from favorites, and the dialog's positive button
        // confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Recomputes the id the same way movies() built it for this title.
        String id = String.valueOf("Первое".hashCode() & 0xffff);
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/video/favorites_remove/" + id)));
        // After the server call the row is also gone locally, leaving one of the two.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void linkOpensTheVideoByItsLastSegmentAndALinkWithoutOneOpensTheSection() throws Exception {
        serveLegacy("/video/id/77", "{\"error\":false,\"content\":[{\"id\":\"77\",\"title\":\"Закат над морем\",\"category\":\"new\"}]}");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/video/id/77"));
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, link).setup().get();
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/video/id/77")));

        // A link with no path has no video id, so the screen asks the main activity to change
        // section and finishes itself.
        Intent bare = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example"));
        MovieDetailsActivity other = Robolectric.buildActivity(MovieDetailsActivity.class, bare).setup().get();
        Intent section = shadowOf(other).getNextStartedActivity();
        assertEquals(BaseActivity.CHANGE_SECTION, section.getAction());
        assertEquals("Movies", section.getStringExtra(BaseActivity.SELECTED_SECTION));
        assertTrue(other.isFinishing());
    }

    @Test
    public void aVideoPageLinkFromABrowserReachesTheVideoScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/video/id/77")).addCategory(Intent.CATEGORY_BROWSABLE);

        // Resolution goes through the manifest's intent filters, so this checks the declared link
        // handler and that it is exported.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);

        assertEquals(MovieDetailsActivity.class.getName(), target.activityInfo.name);
        assertTrue(target.activityInfo.exported);
    }

    @Test
    public void favouriteItemShowsOnlyWithAnAccountAndFlipsOnceAddedOnTheServer() throws Exception {
        serveLegacy("/video/id/77", "{\"error\":false,\"content\":[{\"id\":\"77\",\"title\":\"Закат над морем\",\"category\":\"new\",\"favorites\":false}]}");
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, new Intent().putExtra("movie_id", "77")).setup().get();
        assertTrue(waitUntil(() -> screenText(activity).contains("Закат над морем")));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.addToFavorite).isVisible());

        // The account is added after the screen is built. invalidateOptionsMenu makes the menu be
        // built again, so the favorite item's visibility is checked once more.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account("ivanov", SakhApp.ACCOUNT_TYPE), "", null);
        activity.invalidateOptionsMenu();
        settle(50);
        MenuItem favourite = toolbar.getMenu().findItem(R.id.addToFavorite);
        assertTrue(favourite.isVisible());
        assertEquals("Добавить в избранное", favourite.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(R.id.addToFavorite, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/video/favorites_add/77")));
        settle(50);
        // After the add request the same item's title flips to the remove label.
        assertEquals("Удалить из избранного", toolbar.getMenu().findItem(R.id.addToFavorite).getTitle().toString());
    }
}
