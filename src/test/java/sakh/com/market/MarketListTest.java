/*
 * Tests the market ads list in its modes: a category list, search results built from filters,
 * favourites and own ads. The intent extras choose the mode and the request path. Paging uses an
 * offset with a limit of 31, and the tests read the recorded requests to check both. Further tests
 * cover the error and empty answers, the adult confirmation, the subscribe footer and the
 * favourite heart of an item.
 */
package sakh.com.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.ImageView;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.search.SearchFilter;
import sakh.com.search.SearchFormActivity;
import sakh.com.testing.ScreenTest;

/** The ads list screen in its modes: a category, search results, favourites and own ads. */
public class MarketListTest extends ScreenTest {

    /**
     * Method and fixed prefix that every recorded legacy request starts with.
     */
    private static final String LEGACY = "GET /android/ghsJKds78dfsdg";

    /**
     * setClass changes the given intent and returns it, so callers pass only the mode extras and
     * the list activity is filled in here.
     */
    private static MarketListActivity open(Intent intent) {
        return Robolectric.buildActivity(MarketListActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MarketListActivity.class)).setup().get();
    }

    /**
     * Builds a page that claims count ads in total and holds the ids from up to but not including
     * to. For example, ads(40, 0, 31) holds 31 ads, ids 0 to 30, while claiming 40, so the screen
     * expects a further page.
     */
    private static String ads(int count, int from, int to) {
        StringBuilder json = new StringBuilder("{\"error\":false,\"content\":{\"count\":" + count + ",\"ads\":[");
        // A comma is written only before items after the first, so the array stays valid JSON.
        for (int i = from; i < to; i++)
            json.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"Лот ").append(i)
                    .append("\",\"price\":\"100\"}");
        return json.append("]}}").toString();
    }

    private static void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
    }

    /**
     * Collects the filters into an ArrayList, the type putParcelableArrayListExtra takes.
     */
    private static ArrayList<SearchFilter> filters(SearchFilter... filters) {
        ArrayList<SearchFilter> list = new ArrayList<>();
        for (SearchFilter filter : filters)
            list.add(filter);
        return list;
    }

    /**
     * Builds a filter that depends on another through its parcel form. The strings are written in
     * the order title, filter, value, depend, which must match the order in which createFromParcel
     * reads them.
     */
    private static SearchFilter depended(String title, String filter, String value, String depend) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeString(title);
        parcel.writeString(filter);
        parcel.writeString(value);
        parcel.writeString(depend);
        // Rewinds the parcel so that the creator reads from the first string written.
        parcel.setDataPosition(0);
        return SearchFilter.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void categoryListShowsTheServersAds() throws Exception {
        serveLegacy("/market/120", ads(1, 1, 2));

        MarketListActivity activity = open(new Intent().putExtra("market_list_url", "120"));

        assertTrue(waitUntil(() -> screenText(activity).contains("Лот 1")));
        assertTrue(screenText(activity).contains("Найдено 1 объявление"));
        // A list address given as a bare id such as 120 is requested as /market/120, with the
        // first page of 31 from offset 0.
        assertTrue(requests().contains(LEGACY + "/market/120?offset=0&limit=31"));
    }

    @Test
    public void searchFiltersMakeThePathAndRemovingOneTakesItsDependentsAlong() throws Exception {
        // The brand filter depends on the category filter, so removing the category also takes the
        // brand away.
        ArrayList<SearchFilter> search = filters(new SearchFilter("Авто", "category", "7"),
                depended("Toyota", "brand", "3", "category"), new SearchFilter("До 5000", "price_to", "5000"));

        MarketListActivity activity = open(new Intent().putExtra("is_search_result", true)
                .putParcelableArrayListExtra("filters", search));

        // Filters turn into name and value path segments in list order under /market/ads.
        assertTrue(waitUntil(() -> requests().contains(LEGACY + "/market/ads/category/7/brand/3/price_to/5000?offset=0&limit=31")));
        assertEquals("Результаты поиска", activity.getTitle().toString());
        RecyclerView strip = activity.findViewById(R.id.filters_list);
        // Each filter has one chip in the strip, three here.
        assertTrue(waitUntil(() -> strip.getChildCount() == 3));
        strip.getChildAt(0).findViewById(R.id.filter_remove_button).performClick();
        // After the first chip, the category, is removed, only the price filter is left in the
        // path: the brand went with the category it depends on.
        assertTrue(waitUntil(() -> requests().contains(LEGACY + "/market/ads/price_to/5000?offset=0&limit=31")));
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageAndAFailedPageShowsAFooter() throws Exception {
        // The first page fills the limit of 31 out of 40 ads. The second page, from offset 31, is
        // answered with an error.
        serveLegacy("/market/130?offset=0&limit=31", ads(40, 0, 31));
        serveLegacy("/market/130?offset=31&limit=31", "{\"error\":true,\"error_text\":\"Сбой\"}");
        MarketListActivity activity = open(new Intent().putExtra("market_list_url", "130"));
        RecyclerView list = activity.findViewById(R.id.seller_items_list);
        assertTrue(waitUntil(() -> screenText(activity).contains("Лот 0")));

        // Position 30 is the last ad of the first page, and reaching it triggers the request for
        // the next offset.
        list.scrollToPosition(30);

        assertTrue(waitUntil(() -> requests().contains(LEGACY + "/market/130?offset=31&limit=31")));
        list.scrollToPosition(31);
        // The failed page shows a retry footer after the loaded ads, and ads already shown, such
        // as the last one of the first page, stay in place.
        assertTrue(waitUntil(() -> screenText(activity).contains("Повторить")));
        assertTrue(screenText(activity).contains("Лот 30"));
    }

    @Test
    public void errorAndEmptyAnswersHaveTheirScreens() throws Exception {
        serveLegacy("/market/140", "{\"error\":true,\"error_text\":\"Категория закрыта\"}");
        serveLegacy("/market/141", "{\"error\":false,\"content\":{\"count\":0,\"ads\":[]}}");

        MarketListActivity failed = open(new Intent().putExtra("market_list_url", "140"));
        assertTrue(waitUntil(() -> screenText(failed).contains("Категория закрыта")));
        // An error answer shows its error_text and hides the add button.
        assertEquals(View.GONE, failed.findViewById(R.id.add_ad).getVisibility());

        MarketListActivity empty = open(new Intent().putExtra("market_list_url", "141"));
        assertTrue(waitUntil(() -> requests().contains(LEGACY + "/market/141?offset=0&limit=31")));
        // The wait for the request only shows that it was sent. The pause lets the empty answer be
        // drawn before the text checks.
        settle(300);
        assertFalse(screenText(empty).contains("Найдено"));
        // With zero ads there is no found count line, only the empty message.
        assertTrue(screenText(empty).contains("Объявлений нет"));
    }

    @Test
    public void favouritesAndOwnAdsUseTheirPathsAndSorts() throws Exception {
        serveLegacy("/market/favorites", ads(1, 1, 2));
        serveLegacy("/market/my", ads(1, 2, 3));

        MarketListActivity favourites = open(new Intent().putExtra("favorites_ads", true));
        assertTrue(waitUntil(() -> screenText(favourites).contains("Лот 1")));
        assertEquals("Избранные объявления", favourites.getTitle().toString());
        assertEquals(View.GONE, favourites.findViewById(R.id.add_ad).getVisibility());

        // Own ads load from /market/my. Spinner position 1 adds the active status segment and
        // starts again from offset 0.
        MarketListActivity own = open(new Intent().putExtra("is_my_ads", true));
        assertTrue(waitUntil(() -> screenText(own).contains("Лот 2")));
        ((Spinner) own.findViewById(R.id.filterSpinner)).setSelection(1);
        assertTrue(waitUntil(() -> requests().contains(LEGACY + "/market/my/status/active?offset=0&limit=31")));
    }

    @Test
    public void adultAdOpensOnlyAfterTheAgeIsConfirmed() throws Exception {
        serveLegacy("/market/150", "{\"error\":false,\"content\":{\"count\":1,\"ads\":[{\"id\":\"9\",\"title\":\"Лот 18+\",\"adult\":true}]}}");
        MarketListActivity activity = open(new Intent().putExtra("market_list_url", "150"));
        RecyclerView list = activity.findViewById(R.id.seller_items_list);
        assertTrue(waitUntil(() -> screenText(activity).contains("Лот 18+")));

        // A tap on an adult ad first asks for the age and does not open the details.
        list.getChildAt(0).findViewById(R.id.cardView).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("9", details.getStringExtra("ads_id"));
        // Confirming opens the details with the ad's id and stores the answer under is_adult_yes
        // in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_adult_yes", false));
    }

    @Test
    public void subscribeFooterAtTheEndOpensTheSubscriptionForm() throws Exception {
        signIn();
        serveLegacy("/market/160", ads(1, 1, 2));
        MarketListActivity activity = open(new Intent().putExtra("market_list_url", "160"));
        // The subscribe footer appears only after the list has loaded, so the test waits for the
        // button to exist before it is clicked.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.subscribeButton) != null));

        activity.findViewById(R.id.subscribeButton).performClick();

        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchFormActivity.class.getName(), form.getComponent().getClassName());
        // The search form is opened for a result, in the mode that adds a subscription.
        assertTrue(form.getBooleanExtra("is_add_subscribe", false));
    }

    @Test
    public void heartInTheListFollowsTheServersFavouriteStatus() throws Exception {
        signIn();
        serveLegacy("/market/170", ads(1, 1, 2));
        serveLegacy("/market/bookmark/1", "{\"error\":false,\"content\":{\"status\":\"added\"}}");
        MarketListActivity activity = open(new Intent().putExtra("market_list_url", "170"));
        RecyclerView list = activity.findViewById(R.id.seller_items_list);
        assertTrue(waitUntil(() -> screenText(activity).contains("Лот 1")));
        ImageView heart = list.getChildAt(0).findViewById(R.id.in_favorites);

        heart.performClick();

        // The item's heart follows the added status of the bookmark answer, and the request uses
        // the item's id, 1.
        assertTrue(waitUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.favorite_hart_enable));
        assertTrue(requests().contains(LEGACY + "/market/bookmark/1"));
    }
}
