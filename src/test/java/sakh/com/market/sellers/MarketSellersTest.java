/*
 * Robolectric tests for the seller screens: the subscriptions list, the subscribe button, a
 * private seller's page and a business profile. Each test serves canned JSON under the legacy
 * prefix and opens the screen through the shared generic opener. It then checks the screen text,
 * the intents started on a click and the recorded requests. The list tests sign in first because
 * subscriptions belong to an account.
 */
package sakh.com.market.sellers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.market.sellers.business.ProfileActivity;
import sakh.com.market.sellers.users.MarketSellerProfileActivity;
import sakh.com.testing.ScreenTest;

/** Sellers: the subscriptions list, subscribing, a private seller's page and a business profile. */
public class MarketSellersTest extends ScreenTest {

    /**
     * Prefix that the recorded request paths are expected to start with. Paths given to
     * serveLegacy leave it out.
     */
    private static final String LEGACY = "/android/ghsJKds78dfsdg";

    /**
     * Points the given intent at the screen class, so callers only add extras; a bare new Intent()
     * is enough for the list.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Stores an account and its auth token, so the next activity opened is signed in.
     */
    private static void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
    }

    @Test
    public void subscriptionsListSellersAndOpensEachKindOfProfile() throws Exception {
        signIn();
        // Two entries of different types. The "public" one should open the private seller page by
        // its filter. The "business" one should open the business profile by its urn, not its
        // filter.
        serveLegacy("/market/profileSubscriptions", "{\"error\":false,\"content\":["
                + "{\"type\":\"public\",\"filter\":\"/s/ivan\",\"data\":{\"name\":\"Иван\",\"isSubscribed\":true}},"
                + "{\"type\":\"business\",\"filter\":\"/s/romashka\",\"urn\":\"romashka\",\"data\":{\"name\":\"Ромашка\"}}]}");
        MarketSellersListActivity activity = open(MarketSellersListActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.sellers_list);
        assertTrue(waitUntil(() -> list.getChildCount() == 2));
        assertTrue(screenText(activity).contains("Иван\n"));
        assertTrue(screenText(activity).contains("Вы подписаны"));

        list.getChildAt(0).performClick();
        // getNextStartedActivity hands out started intents one at a time, so the intent read after
        // the second click is that click's own.
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketSellerProfileActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("/s/ivan", user.getStringExtra("args_market_seller_url"));
        list.getChildAt(1).performClick();
        Intent business = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), business.getComponent().getClassName());
        assertEquals("romashka", business.getStringExtra("profile_id"));
    }

    @Test
    public void subscribeButtonShowsTheStateTheServerReturns() throws Exception {
        signIn();
        serveLegacy("/market/profileSubscriptions", "{\"error\":false,\"content\":["
                + "{\"type\":\"public\",\"filter\":\"/s/ivan\",\"data\":{\"name\":\"Иван\",\"isSubscribed\":true}}]}");
        // The answer false should flip the button from the subscribed label to the subscribe
        // label.
        serveLegacy("/market/profileSubscribe", "{\"error\":false,\"content\":false}");
        MarketSellersListActivity activity = open(MarketSellersListActivity.class, new Intent());
        assertTrue(waitUntil(() -> screenText(activity).contains("Вы подписаны")));

        Button subscribe = activity.findViewById(R.id.seller_subscribe_button);
        subscribe.performClick();

        assertTrue(waitUntil(() -> "Подписаться".contentEquals(subscribe.getText())));
        // The seller's filter goes out URL-encoded as the form body.
        assertTrue(requests().contains("POST " + LEGACY + "/market/profileSubscribe filter=%2Fs%2Fivan"));

        // The row keeps the new state when it is bound again, as after scrolling away and back.
        RecyclerView list = activity.findViewById(R.id.sellers_list);
        // notifyItemChanged rebinds row 0 from the adapter's data. The label only survives if the
        // new state was stored in the item, not only set on the button.
        list.getAdapter().notifyItemChanged(0);
        settle(100);
        assertEquals("Подписаться", ((Button) list.getChildAt(0).findViewById(R.id.seller_subscribe_button)).getText().toString());
    }

    @Test
    public void noSubscriptionsShowTheEmptyText() throws Exception {
        signIn();
        serveLegacy("/market/profileSubscriptions", "{\"error\":false,\"content\":[]}");
        MarketSellersListActivity activity = open(MarketSellersListActivity.class, new Intent());
        assertTrue(waitUntil(() -> screenText(activity).contains("У вас пока нет подписок на продавцов")));
    }

    @Test
    public void privateSellerPageShowsTheSellerAndTheirAds() throws Exception {
        // The city and creation date are expected joined on screen as "city, с year".
        serveLegacy("/market/profile/s/petr", "{\"error\":false,\"content\":{\"type\":\"public\",\"filter\":\"/s/petr\","
                + "\"data\":{\"name\":\"Петр\",\"cityName\":\"Оха\",\"createAtText\":\"2019\",\"subscribersCountText\":\"5 подписчиков\"}}}");
        serveLegacy("/market/ads/s/petr", "{\"error\":false,\"content\":{\"count\":1,\"ads\":[{\"id\":\"6\",\"title\":\"Весла\",\"price\":\"500\"}]}}");

        MarketSellerProfileActivity activity = open(MarketSellerProfileActivity.class,
                new Intent().putExtra("args_market_seller_url", "/s/petr"));

        assertTrue(waitUntil(() -> screenText(activity).contains("Весла")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Петр") && text.contains("Оха, с 2019") && text.contains("5 подписчиков"));
        // The seller's ads are asked with offset 0 and limit 30.
        assertTrue(requests().contains("GET " + LEGACY + "/market/ads/s/petr?offset=0&limit=30"));
    }

    /**
     * The header is first missing, so the retry brings it: served at once, it could reach the
     * screen before the toolbar's menu exists, which no device network is fast enough to do.
     */
    @Test
    public void businessProfileShowsItsHeaderAndTabsAfterARetry() throws Exception {
        // Everything but the header is served, so the first load fails and the retry button must
        // appear.
        serveLegacy("/market/v2/profiles/8/", "{\"error\":false,\"response\":[{\"type\":\"Ads\",\"title\":\"Товары\","
                + "\"items\":[{\"id\":\"6\",\"title\":\"Весла\",\"price\":\"500\"}]}]}");
        serveLegacy("/market/v2/profiles/8/about/", "{\"error\":false,\"response\":{\"description\":\"Лодки и снасти\"}}");
        serveLegacy("/market/ads/s/romashka", "{\"error\":false,\"content\":{\"count\":0,\"ads\":[]}}");
        serveLegacy("/market/v2/profiles/8/portfolio/", "{\"error\":false,\"response\":{\"count\":0,\"items\":[]}}");
        ProfileActivity activity = open(ProfileActivity.class, new Intent().putExtra("profile_id", "8").putExtra("filter", "/s/romashka"));
        assertTrue(waitUntil(() -> activity.findViewById(R.id.retry_button).isShown()));

        // The header is served only after the retry button is visible, so only the retry can load
        // it.
        serveLegacy("/market/v2/profiles/8/header/", "{\"error\":false,\"response\":{\"name\":\"ООО Ромашка\","
                + "\"city\":\"Южно-Сахалинск\",\"dateCreation\":\"2015\",\"subscribersCount\":12}}");
        activity.findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Весла")));
        String text = screenText(activity);
        assertTrue(text, text.contains("ООО Ромашка") && text.contains("Южно-Сахалинск, 2015") && text.contains("Товары"));
        // The about tab's path is also requested while the profile loads.
        assertTrue(requests().contains("GET " + LEGACY + "/market/v2/profiles/8/about/"));
    }
}
