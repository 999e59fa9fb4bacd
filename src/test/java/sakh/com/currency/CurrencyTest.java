/*
 * Robolectric tests of the currency rates section: one tab per currency, each listing its banks,
 * with votes, contacts, history and pull-to-refresh. rates() is the shared answer, and
 * openCurrency serves it, opens the section from the drawer and waits for the bank name. Tapping a
 * bank row expands it into extra rows that the tests address by child index. Votes go to the full
 * URLs in the bank's rep object, so they are answered with serve, while section data uses
 * serveLegacy.
 */
package sakh.com.currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

public class CurrencyTest extends ScreenTest {

    /**
     * There are two currencies: the first has one bank with id 1, and the second has no banks. The
     * vote URLs are built from sPortalUrl so that serve("/valuta/rep/1/up") answers them. upCount
     * 5 and downCount 1 are the starting counts the vote tests compare against.
     */
    private static String rates() {
        return "{\"error\":false,\"content\":[{\"currencies\":["
                + "{\"id\":\"usd\",\"name\":\"Доллар\",\"description\":\"Покупка доллара\",\"banks\":["
                + "{\"id\":1,\"name\":\"Банк Север\",\"type\":\"Buy\",\"currency\":\"91.50\",\"benefit\":true,\"Details\":{"
                + "\"rep\":{\"up\":\"" + sPortalUrl + "/valuta/rep/1/up\",\"down\":\"" + sPortalUrl + "/valuta/rep/1/down\",\"upCount\":5,\"downCount\":1},"
                + "\"address\":[\"ул. Лесная, 1\"],\"phone\":[\"+70000000001\"],\"mapReference\":\"https://maps.example/1\"}}]},"
                + "{\"id\":\"eur\",\"name\":\"Евро\",\"description\":\"Покупка евро\",\"banks\":[]}]}]}";
    }

    /**
     * Waits for the bank name, so callers always get a populated first tab.
     */
    private static MainActivity openCurrency() throws Exception {
        serveLegacy("/valuta", rates());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.сurrency, 0);
        assertTrue(waitUntil(() -> screenText(activity).contains("Банк Север")));
        return activity;
    }

    /** Expands the first bank of the shown page and returns its list. */
    private static RecyclerView expandFirstBank(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.currencyList);
        // Clicking the first bank row expands it. settle lets the list lay out the added rows
        // before callers index into them.
        list.getChildAt(0).performClick();
        settle(100);
        return list;
    }

    @Test
    public void ratesShowOneTabPerCurrencyWithItsBanks() throws Exception {
        MainActivity activity = openCurrency();

        String text = screenText(activity);
        assertTrue(text, text.contains("Доллар"));
        assertTrue(text, text.contains("Евро"));
        assertTrue(text, text.contains("Покупка доллара"));
        assertTrue(text, text.contains("91.50"));
    }

    @Test
    public void aVoteIsSentToTheBanksUrlAndTheServersCountsAreShown() throws Exception {
        // The vote answer carries upCount 6, and the row must then show that number from the
        // answer.
        serve("/valuta/rep/1/up", "{\"error\":false,\"content\":{\"upCount\":6,\"downCount\":1}}");
        MainActivity activity = openCurrency();
        RecyclerView list = expandFirstBank(activity);
        assertTrue(screenText(activity).contains("Принимают"));

        // In the expanded list, child 0 is the bank, child 1 opens the map and child 2, which also
        // dials the phone, holds the vote buttons.
        list.getChildAt(2).findViewById(R.id.thumbsUp).performClick();

        assertTrue(waitUntil(() -> "6".equals(((TextView) list.getChildAt(2).findViewById(R.id.thumbsUpCount)).getText().toString())));
        // requests() holds entries of the form "METHOD path". The vote must be a GET to the bank's
        // up URL.
        assertTrue(requests().contains("GET /valuta/rep/1/up"));
    }

    @Test
    public void aRefusedVoteShowsTheServersText() throws Exception {
        // A refused vote carries error_text, which is expected as a toast.
        serve("/valuta/rep/1/down", "{\"error\":true,\"error_text\":\"Вы уже голосовали\"}");
        MainActivity activity = openCurrency();
        RecyclerView list = expandFirstBank(activity);

        list.getChildAt(2).findViewById(R.id.thumbsDown).performClick();

        assertTrue(waitUntil(() -> "Вы уже голосовали".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the down count keeps the 1 from rates().
        assertEquals("1", ((TextView) list.getChildAt(2).findViewById(R.id.thumbsDownCount)).getText().toString());
    }

    @Test
    public void bankContactsOpenTheMapAndTheDialer() throws Exception {
        MainActivity activity = openCurrency();
        RecyclerView list = expandFirstBank(activity);

        list.getChildAt(1).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The map row starts an activity with the bank's mapReference as the map_url extra.
        assertEquals("https://maps.example/1", map.getStringExtra("map_url"));
        list.getChildAt(2).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone row starts ACTION_DIAL with a tel: URI of the bank's first phone.
        assertEquals("tel:+70000000001", dial.getDataString());
    }

    @Test
    public void historyListsTheRatesOfTheChosenRange() throws Exception {
        // History first loads the currencies that have central bank rates, then the week range of
        // the first one. rangeSpinner position 1 maps to the month path.
        serveLegacy("/valuta/currency_list/with_valid_cbrf", "{\"error\":false,\"content\":[{\"key\":\"usd\",\"name\":\"Доллар\"}]}");
        serveLegacy("/valuta/history/usd/week", "{\"error\":false,\"content\":[{\"date\":\"15.01.2024\",\"value\":\"89.10\"}]}");
        serveLegacy("/valuta/history/usd/month", "{\"error\":false,\"content\":[{\"date\":\"01.01.2024\",\"value\":\"90.20\"}]}");
        MainActivity activity = openCurrency();

        shadowOf(activity).clickMenuItem(R.id.history);
        assertTrue(waitUntil(() -> screenText(activity).contains("89.10")));
        ((Spinner) activity.findViewById(R.id.rangeSpinner)).setSelection(1);

        // A value only the month answer holds proves the range change caused a new request.
        assertTrue(waitUntil(() -> screenText(activity).contains("90.20")));
    }

    @Test
    public void historyWithoutPointsSaysSo() throws Exception {
        serveLegacy("/valuta/currency_list/with_valid_cbrf", "{\"error\":false,\"content\":[{\"key\":\"usd\",\"name\":\"Доллар\"}]}");
        // An empty point list must show the no-data message rather than an empty chart or list.
        serveLegacy("/valuta/history/usd/week", "{\"error\":false,\"content\":[]}");
        MainActivity activity = openCurrency();

        shadowOf(activity).clickMenuItem(R.id.history);

        assertTrue(waitUntil(() -> screenText(activity).contains("Нет данных за выбранный период.")));
    }

    @Test
    public void pullToRefreshReloadsTheRatesAndKeepsTheOpenTab() throws Exception {
        MainActivity activity = openCurrency();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        settle(100);
        // The log is cleared after moving to the second tab, so later checks see only the refresh.
        // The new answer changes the second currency's description to mark it.
        forgetRequests();
        serveLegacy("/valuta", rates().replace("Покупка евро", "Продажа евро"));

        // For a position already created, FragmentStatePagerAdapter.instantiateItem returns the
        // existing fragment, so this is the page on screen.
        CurrencyPageFragment page = (CurrencyPageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1);
        // The pull gesture: the spinner shows and the listener is called.
        ((SwipeRefreshLayout) page.getView().findViewById(R.id.refresh)).setRefreshing(true);
        // onRefresh is called directly, standing in for the listener call that the gesture would
        // make.
        page.onRefresh();
        settle(300);

        // The refresh must fetch the rates again, at the prefixed path under which serveLegacy
        // answers.
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/valuta"));
        assertEquals(1, pager.getCurrentItem());
        // The page now shown holds the new answer and no longer spins.
        assertTrue(screenText(activity).contains("Продажа евро"));
        // The page is looked up again rather than reused, so the spinner check covers whichever
        // fragment the adapter holds after the reload.
        CurrencyPageFragment shown = (CurrencyPageFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 1);
        assertFalse(((SwipeRefreshLayout) shown.getView().findViewById(R.id.refresh)).isRefreshing());
    }

    @Test
    public void theStartPagesCurrencyOpensOnItsTab() throws Exception {
        // The second currency's id is served in upper case while the fragment is asked for "eur".
        // The test expects the tab to be found anyway.
        serveLegacy("/valuta", rates().replace("\"id\":\"eur\"", "\"id\":\"EUR\""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        // commitNow puts the pages fragment into content_frame at once, without the drawer, so the
        // start currency comes only from newInstance.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, CurrencyPagesFragment.newInstance(false, "eur")).commitNow();

        assertTrue(waitUntil(() -> screenText(activity).contains("Покупка евро")));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
