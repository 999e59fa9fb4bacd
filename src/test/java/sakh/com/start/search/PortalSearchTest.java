/*
 * Tests portal-wide search. Text typed on the main screen brings suggestions. The results screen
 * asks for the list of sources, makes one tab per source and loads each source's results page by
 * page. Answers are served per path, with RESULTS formatted by source, query and correction flag,
 * and results() wraps items in the paging envelope. The results activity is built inside
 * beforeAnswers with the query as an extra. Views are found by exact shown text, and onScreen also
 * requires a visible rectangle, so pager pages held off screen don't count.
 */
package sakh.com.start.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sakh.com.business.CompanyDetailsActivity;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class PortalSearchTest extends ScreenTest {

    /**
     * The format arguments are source, query and no_correction in that order, and a boolean
     * formats as true or false. For example, auto, toyota, false gives
     * ?source=auto&query=toyota&no_correction=false.
     */
    private static final String RESULTS = "/search/100/results/items?source=%s&query=%s&no_correction=%s";

    private static SearchResultsActivity openResults(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra(SearchResultsActivity.SEARCH_QUERY, query);
        return beforeAnswers(() -> Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get());
    }

    private static void serveSources(String sources) throws Exception {
        serve("/search/100/sources/list", "{\"error\":false,\"response\":[" + sources + "]}");
    }

    /**
     * For example, results(1, 2, items) reports page 1 of 2, which tells the list that one more
     * page exists.
     */
    private static String results(int page, int pages, String items) {
        return "{\"error\":false,\"response\":{\"current_page\":" + page + ",\"total_pages\":" + pages + ",\"results\":[" + items + "]}}";
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown())
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A shown text inside the screen's bounds: not on a page that a pager holds aside. */
    private static boolean onScreen(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        // getGlobalVisibleRect returns false when no part of the view lies within the visible
        // window, as for a page laid out beside the current one.
        return view != null && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void typedTextBringsSuggestionsAndAPickedOneOpensTheResults() throws Exception {
        // The suggestions path carries the typed text "велос" as q. Tapping the second suggestion
        // must start the results screen with that suggestion's full text.
        serve("/search/100/suggestions/list?q=велос", "{\"error\":false,\"response\":[\"велосипед\",\"велосипед детский\"]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Tapping the field first and settling lets the search UI open before text is typed.
        activity.findViewById(R.id.search_input).performClick();
        settle(200);

        ((EditText) activity.findViewById(R.id.search_input)).setText("велос");
        assertTrue(waitUntil(() -> findText(activity.getWindow().getDecorView(), "велосипед детский") != null));
        findText(activity.getWindow().getDecorView(), "велосипед детский").performClick();

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("велосипед детский", results.getStringExtra(SearchResultsActivity.SEARCH_QUERY));
    }

    @Test
    public void everySourceGetsATabWithItsOwnResultsAndTheMarkedSourceIsSelected() throws Exception {
        // The second source is marked isSelected, so tab position 1 is selected even though
        // "Везде" comes first.
        serveSources("{\"source\":\"all\",\"title\":\"Везде\"},{\"source\":\"market\",\"title\":\"Барахолка\",\"isSelected\":true}");
        serve(String.format(RESULTS, "all", "велосипед", false), results(1, 1,
                "{\"type\":\"WebLinkItem\",\"title\":\"Велосипеды на сайте\",\"url\":\"https://bikes.example\",\"host\":\"bikes.example\","
                + "\"text\":\"<b>Прокат</b> велосипедов\"},"
                + "{\"type\":\"RealtyItem\",\"id\":\"202\",\"description\":\"Гараж для велосипедов\",\"city\":\"Холмск\",\"datetime\":\"сегодня\"}"));
        serve(String.format(RESULTS, "market", "велосипед", false), results(1, 1,
                "{\"type\":\"MarketItem\",\"id\":\"101\",\"title\":\"Велосипед горный\",\"price\":\"12 000\",\"city\":\"Корсаков\",\"datetime\":\"вчера\"}"));

        SearchResultsActivity activity = openResults("велосипед");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The marked source's page is the one on the screen, not only one laid out beside it.
        assertTrue(waitUntil(() -> onScreen(activity, "Корсаков, вчера")));

        assertEquals(2, tabs.getTabCount());
        assertEquals("Везде", tabs.getTabAt(0).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        tabs.getTabAt(0).select();
        assertTrue(waitUntil(() -> onScreen(activity, "Прокат велосипедов")));

        ((View) findText(activity.getWindow().getDecorView(), "Велосипеды на сайте").getParent()).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://bikes.example", link.getDataString());

        // A realty result opens the realty ad, not a market one.
        ((View) findText(activity.getWindow().getDecorView(), "Холмск, сегодня").getParent().getParent()).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateDetailsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("202", ad.getStringExtra(EstateDetailsActivity.ADS_ID));
    }

    @Test
    public void aCompanyFoundIsFetchedByItsPathBeforeItsCardOpens() throws Exception {
        serveSources("{\"source\":\"biz\",\"title\":\"Компании\"}");
        serve(String.format(RESULTS, "biz", "такси", false), results(1, 1,
                "{\"type\":\"BizCompanyItem\",\"name\":\"Такси Омега\",\"path\":\"/biz/company/?id=77\",\"address\":\"ул. Ленина, 1\"}"));
        // The company's path from the result is served as an answer of its own, and the card's
        // COMPANY extra must hold the fetched company, id 77.
        serveLegacy("/biz/company/?id=77", "{\"error\":false,\"content\":[{\"total\":1,\"companies\":[{\"id\":77,\"name\":\"Такси Омега\","
                + "\"details\":{\"cities\":[]}}]}]}");
        SearchResultsActivity activity = openResults("такси");
        assertTrue(waitUntil(() -> findText(activity.getWindow().getDecorView(), "Такси Омега") != null));

        ((View) findText(activity.getWindow().getDecorView(), "Такси Омега").getParent()).performClick();
        // The card starts only after the fetch is answered. peekNextStartedActivity polls without
        // consuming, so getNextStartedActivity below still returns the intent.
        assertTrue(waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));

        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyDetailsActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra(CompanyDetailsActivity.COMPANY).contains("\"id\":77"));
    }

    @Test
    public void furtherPagesLoadOnScrollUntilTheLastPage() throws Exception {
        serveSources("{\"source\":\"auto\",\"title\":\"Авто\"}");
        StringBuilder first = new StringBuilder();
        // Builds one full first page of 20 items with ids 0 to 19, and the answer reports 2 pages.
        for (int i = 0; i < 20; i++)
            first.append(i == 0 ? "" : ",").append("{\"type\":\"AutoItem\",\"id\":\"").append(i).append("\",\"title\":\"Авто ").append(i).append("\"}");
        serve(String.format(RESULTS, "auto", "toyota", false), results(1, 2, first.toString()));
        serve(String.format(RESULTS, "auto", "toyota", false) + "&page=2", results(2, 2, "{\"type\":\"AutoItem\",\"id\":\"99\",\"title\":\"Последнее\"}"));
        SearchResultsActivity activity = openResults("toyota");
        // The list comes with the page of the first source, once the sources have arrived.
        assertTrue(waitUntil(() -> {
            RecyclerView shown = activity.findViewById(R.id.results_list);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() == 20;
        }));
        RecyclerView list = activity.findViewById(R.id.results_list);

        // Scrolling to the last row must bring page 2, for 21 items in all. Scrolling onto that
        // row after it, on the last page, must ask for nothing more, so exactly two requests name
        // source=auto.
        list.scrollToPosition(19);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 21));
        list.scrollToPosition(20);
        settle(300);

        assertEquals(2, requests().stream().filter(r -> r.contains("source=auto")).count());
    }

    @Test
    public void aCorrectedQueryIsShownAndTheOriginalCanBeSearchedWithoutCorrection() throws Exception {
        serveSources("{\"source\":\"all\",\"title\":\"Везде\"}");
        // The answer carries corrected_query, and the screen must say which corrected query it
        // searched. Tapping no_corrected_query asks again with no_correction=true, gets no
        // results, shows "Ничего не найдено" and hides the correction line.
        serve(String.format(RESULTS, "all", "velosiped", false), "{\"error\":false,\"response\":{\"corrected_query\":\"велосипед\","
                + "\"current_page\":1,\"total_pages\":1,\"results\":[{\"type\":\"MarketItem\",\"id\":\"1\",\"title\":\"Велосипед\"}]}}");
        serve(String.format(RESULTS, "all", "velosiped", true), results(1, 1, ""));
        SearchResultsActivity activity = openResults("velosiped");

        assertTrue(waitUntil(() -> screenText(activity).contains("Произведен поиск по \"велосипед\"")));
        activity.findViewById(R.id.no_corrected_query).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Ничего не найдено")));
        assertTrue(requests().contains("GET " + String.format(RESULTS, "all", "velosiped", true)));
        assertFalse(activity.findViewById(R.id.corrected_query).isShown());
    }

    @Test
    public void anErrorAnswerForTheSourcesShowsItsText() throws Exception {
        // An error answer for the sources list must put its error_text on the screen.
        serve("/search/100/sources/list", "{\"error\":true,\"error_text\":\"Поиск временно недоступен\"}");
        SearchResultsActivity activity = openResults("что угодно");

        assertTrue(waitUntil(() -> screenText(activity).contains("Поиск временно недоступен")));
    }
}
