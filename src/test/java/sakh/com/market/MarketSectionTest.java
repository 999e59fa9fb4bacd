/*
 * Tests the market section as it opens from the main activity's drawer: the new ads feed, the
 * category catalogue and the section's menu actions. openMarket selects the drawer item and
 * pauses. The tests then wait for served content, recorded requests or started intents. Menu
 * actions that open forms are checked in two steps: first the intent started for a result, then
 * receiveResult feeding back an answer, which should start the next screen.
 */
package sakh.com.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sakh.com.authenticate.LoginActivity;
import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.market.addform.MarketAddFormActivity;
import sakh.com.market.notifications.NotificationsPreferencesActivity;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFormActivity;
import sakh.com.subscribes.SubscribesActivity;
import sakh.com.testing.ScreenTest;

/** The market section as the drawer opens it: new ads, catalogue, and the section's menu. */
public class MarketSectionTest extends ScreenTest {

    /**
     * Path of the new ads feed, which is sorted by newest and limited to available ads. Sorting
     * appends further segments to it.
     */
    private static final String NEW_ADS = "/market/ads/sort/new/availability/1";
    /**
     * A page holding one ad, whose price already carries a space as the thousands separator.
     */
    private static final String ONE_AD = "{\"error\":false,\"content\":{\"count\":1,\"ads\":["
            + "{\"id\":\"5\",\"title\":\"Лодка надувная\",\"price\":\"9 000\",\"city\":\"Корсаков\"}]}}";

    /**
     * Starts the main activity from a MAIN intent, then selects the market item of the drawer as a
     * tap would. The pause gives the section time to begin loading.
     */
    private static MainActivity openMarket() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.market, 0);
        settle(200);
        return activity;
    }

    private static void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Waits for a request to show up among the recorded ones, so a check does not fail merely
     * because the request has not been sent yet.
     */
    private static boolean requested(String request) throws InterruptedException {
        return waitUntil(() -> requests().contains(request));
    }

    @Test
    public void marketShowsNewAdsAndTheCatalogue() throws Exception {
        serveLegacy(NEW_ADS, ONE_AD);
        serveLegacy("/market/", "{\"error\":false,\"content\":{\"categories\":["
                + "{\"id\":\"12\",\"name\":\"Электроника\",\"adsCount\":40,\"adsNewCount\":3}]}}");

        MainActivity activity = openMarket();

        assertTrue(waitUntil(() -> screenText(activity).contains("Лодка надувная")));
        assertTrue(waitUntil(() -> screenText(activity).contains("Электроника")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Всего 1 объявление"));
        assertTrue(text, text.contains("9 000 ₽"));
        // A category shows its total ads in brackets and its new ads with a plus sign, here 40 and
        // 3.
        assertTrue(text, text.contains(" (40)") && text.contains(" +3"));
        assertEquals("Объявления", activity.getSupportActionBar().getTitle().toString());
        // The feed asks for its first page of 31 from offset 0.
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg" + NEW_ADS + "?offset=0&limit=31"));
    }

    @Test
    public void catalogueGoesDownToALeafAndBackUp() throws Exception {
        serveLegacy(NEW_ADS, ONE_AD);
        serveLegacy("/market/", "{\"error\":false,\"content\":{\"categories\":[{\"id\":\"12\",\"name\":\"Электроника\"}]}}");
        serveLegacy("/market/category/12", "{\"error\":false,\"content\":{\"categories\":["
                + "{\"id\":\"120\",\"name\":\"Телефоны\",\"isLeaf\":true}]}}");
        MainActivity activity = openMarket();
        RecyclerView categories = activity.findViewById(R.id.category_List);
        assertTrue(waitUntil(() -> categories.getChildCount() == 1));

        // A category that is not a leaf opens its children in the same list instead of opening an
        // ads list.
        categories.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> screenText(activity).contains("Телефоны")));
        // The parent's name stays on screen next to its children.
        assertTrue(screenText(activity).contains("Электроника"));
        // A leaf category opens the ads list, with its id passed as the list address.
        categories.getChildAt(0).performClick();

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("120", list.getStringExtra("market_list_url"));
        // Recorded requests are cleared, so the check that follows can only match a request made
        // by the back press.
        forgetRequests();
        pressBack(activity);
        assertTrue(requested("GET /android/ghsJKds78dfsdg/market/"));
        // Back goes up to the root catalogue, which is requested again, and does not close the
        // activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sortAndViewTypeApplyToTheNewAds() throws Exception {
        serveLegacy(NEW_ADS, ONE_AD);
        MainActivity activity = openMarket();
        RecyclerView list = activity.findViewById(R.id.seller_items_list);
        assertTrue(waitUntil(() -> screenText(activity).contains("Лодка надувная")));
        // The new ads start in a grid.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(3);
        // Spinner position 3 appends the ascending price sort to the feed path and starts again
        // from offset 0.
        assertTrue(requested("GET /android/ghsJKds78dfsdg" + NEW_ADS + "/sort/price:LowToHigh?offset=0&limit=31"));
        activity.findViewById(R.id.view_list).performClick();

        // GridLayoutManager extends LinearLayoutManager, so the grid has to be ruled out before
        // the linear check means anything.
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        // The chosen view type is stored in the default preferences under list_items_view_type.
        assertEquals("ITEMS_VIEW_LIST", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("list_items_view_type", null));
    }

    @Test
    public void searchFormResultOpensTheListWithItsFilters() throws Exception {
        MainActivity activity = openMarket();

        shadowOf(activity).clickMenuItem(R.id.search);
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchFormActivity.class.getName(), form.getComponent().getClassName());
        // The search form receives the market search page address, built from the portal URL and
        // the legacy prefix.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formSearch", form.getStringExtra("search_form_url"));
        ArrayList<SearchFilter> filters = new ArrayList<>();
        filters.add(new SearchFilter("Лодки", "category", "12"));
        // An OK result carrying filters makes the section open the list in search mode.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("filters", filters));

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("is_search_result", false));
        // The filters reach the list as given: the first one is still the category.
        assertEquals("category", list.<SearchFilter>getParcelableArrayListExtra("filters").get(0).getFilter());
    }

    @Test
    public void addAdNeedsAnAccountAndItsResultOpensTheNewAd() throws Exception {
        MainActivity activity = openMarket();
        shadowOf(activity).clickMenuItem(R.id.add_ad);
        // Without an account, adding an ad opens the login screen and not the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // The account is added to the same running activity, so it is looked up when the item is
        // tapped and not when the screen was built.
        shadowOf(activity).clickMenuItem(R.id.add_ad);
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MarketAddFormActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formAdd", form.getStringExtra("form_url"));
        // The form's OK result carries the new ad's id as sale_id, and the section then opens that
        // ad's details.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("sale_id", "77"));

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("77", details.getStringExtra("ads_id"));
    }

    @Test
    public void signedInMenuOpensNotificationsAndSubscriptions() throws Exception {
        signIn();
        MainActivity activity = openMarket();

        shadowOf(activity).clickMenuItem(R.id.notifications);
        assertEquals(NotificationsPreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.subscribes_on_ads);
        Intent subscribes = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscribesActivity.class.getName(), subscribes.getComponent().getClassName());
        // The subscriptions screen is told which section to list, here market.
        assertEquals("market", subscribes.getStringExtra("subscribes_section"));
        shadowOf(activity).clickMenuItem(R.id.favorites);
        // Favourites open the ads list with the favorites_ads flag set.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("favorites_ads", false));
    }
}
