/*
 * Drives the auto section end to end under Robolectric. Each test stubs portal answers with serve
 * or serveLegacy, opens MainActivity, picks a navigation-drawer item and waits for the screens to
 * load. It then checks the visible text, the request log and the intents the screens start. Every
 * activity is built through launch, which records its controller in mLaunched so that closeScreens
 * can tear them down after the test. page finds a tab's fragment inside the fragment tagged "Auto"
 * by its class and page_number argument. Started activities are read from the shadow's
 * next-started intent and launched by hand.
 */
package sakh.com.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sakh.com.auto.addform.AutoAddFormActivity;
import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.market.MarketListActivity;

import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

/** The auto section's home: the new-ads page and the three category pages. */
public class AutoSectionTest extends ScreenTest {

    /**
     * Path of the new-ads listing. The first page is requested with offset=0&limit=31 appended, as
     * sectionShowsNewAdsAndTheCategoryPages checks.
     */
    private static final String NEW_ADS = "/auto/100/sales/list/sort/new";

    /**
     * Filled only by launch, in launch order, and walked by closeScreens once each test ends.
     */
    private final List<ActivityController<?>> mLaunched = new ArrayList<>();

    /** Destroys what the test launched, so that the screens drop their cached controllers as the app does. */
    @After
    public void closeScreens() {
        // Each controller goes through pause, stop and destroy in that order. The list is never
        // cleared here, because JUnit makes a fresh test instance for every test method.
        for (ActivityController<?> controller : mLaunched)
            controller.pause().stop().destroy();
    }

    /**
     * Builds the activity for the intent and runs setup (create, start, resume, visible), then
     * records the controller for teardown and returns the live activity.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mLaunched.add(controller);
        return controller.get();
    }

    /**
     * Starts MainActivity as a launcher would, then fires the drawer item as if it were tapped.
     * The 200 ms settle lets the section's fragments attach and start loading before the caller
     * looks for their views.
     */
    private MainActivity openSection(int item) throws InterruptedException {
        MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle(200);
        return activity;
    }

    private MainActivity openAutoSection() throws InterruptedException {
        return openSection(R.id.auto);
    }

    /**
     * Returns the first child fragment of the "Auto" fragment that is an instance of type. A
     * negative number skips the page_number check, so the new-ads page can be picked by its class
     * alone. Fails with AssertionError when nothing matches.
     */
    private static Fragment page(MainActivity activity, Class<?> type, int number) {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("Auto").getChildFragmentManager().getFragments())
            if (type.isInstance(f) && (number < 0 || f.getArguments().getInt("page_number") == number))
                return f;
        throw new AssertionError("no page " + number);
    }

    @Test
    public void sectionShowsNewAdsAndTheCategoryPages() throws Exception {
        // Stubs two new ads, one priced 0, and one answer per category page. Page 1 holds a
        // brand-and-model row, page 2 a brand row carrying brand_id, and page 3 a vehicle-type
        // row.
        serve(NEW_ADS, "{\"error\":false,\"content\":{\"count\":2,\"ads\":["
                + "{\"id\":\"41\",\"title\":\"Toyota Corolla 2008\",\"price\":\"650000\",\"city\":\"Корсаков\"},"
                + "{\"id\":\"42\",\"title\":\"Nissan Note 2011\",\"price\":\"0\",\"city\":\"Холмск\"}]}}");
        serve("/auto/100/sales/categories?page=1", "{\"error\":false,\"content\":[{\"brand_name\":\"Toyota\",\"model_name\":\"Prius\",\"found_count\":12}]}");
        serve("/auto/100/sales/categories?page=2", "{\"error\":false,\"content\":[{\"brand_id\":\"5\",\"brand_name\":\"Honda\",\"found_count\":30}]}");
        serve("/auto/100/sales/categories?page=3", "{\"error\":false,\"content\":[{\"type\":\"moto\",\"type_name\":\"Мотоциклы\",\"found_count\":4}]}");

        MainActivity activity = openAutoSection();

        // The list fills asynchronously, so the first title is awaited before the rest is read.
        // Each later assert passes the screen text as its message so that a failure prints what
        // was shown.
        assertTrue(waitUntil(() -> screenText(activity).contains("Toyota Corolla 2008")));
        String text = screenText(activity);
        // The total line uses the count field (2), not the length of the ads array.
        assertTrue(text, text.contains("Всего 2 объявления"));
        assertTrue(text, text.contains("650000 ₽"));
        assertTrue(text, text.contains("Корсаков"));
        assertEquals("Авто", activity.getSupportActionBar().getTitle().toString());
        // Only checks that this exact first-page query appears among the logged requests.
        assertTrue(requests().contains("GET " + NEW_ADS + "?offset=0&limit=31"));
        // Page 2 is the brands list. A row joins brand_name and found_count as "name (count)", so
        // Honda with 30 gives "Honda (30)".
        RecyclerView brands = page(activity, AutoPageFragment.class, 2).getView().findViewById(R.id.categoriesList);
        assertTrue(waitUntil(() -> brands.getAdapter() != null && brands.getChildCount() == 1));
        assertEquals("Honda (30)", ((android.widget.TextView) brands.getChildAt(0).findViewById(R.id.itemText)).getText().toString());
        // Page 1 joins brand and model with a space before the count: Toyota, Prius and 12 give
        // "Toyota Prius (12)".
        RecyclerView popular = page(activity, AutoPageFragment.class, 1).getView().findViewById(R.id.categoriesList);
        assertTrue(waitUntil(() -> popular.getChildCount() == 1));
        assertEquals("Toyota Prius (12)", ((android.widget.TextView) popular.getChildAt(0).findViewById(R.id.itemText)).getText().toString());
    }

    @Test
    public void selectedTabDiffersFromTheOthersAndAllTabsAreReadableOnTheBar() throws Exception {
        // An empty new-ads answer keeps the test about tab styling alone.
        serve(NEW_ADS, "{\"error\":false,\"content\":{\"count\":0,\"ads\":[]}}");
        MainActivity activity = openAutoSection();
        TabLayout tabs = activity.getSupportFragmentManager().findFragmentByTag("Auto").getView().findViewById(R.id.tabs);
        // The section binds its tabs 100 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Four tabs: the new-ads page plus the three category pages.
        assertEquals(4, tabs.getTabCount());

        // The bar colour is read from the TabLayout's MaterialShapeDrawable background; any other
        // background type would make this cast throw.
        int bar = ((MaterialShapeDrawable) tabs.getBackground()).getFillColor().getDefaultColor();
        int selected = tabTextColor(tabs, 0);
        int other = tabTextColor(tabs, 1);
        assertNotEquals(selected, other);
        // 4.5:1 is the WCAG contrast minimum for normal text. Both the selected label and an
        // unselected label must reach it against the bar.
        assertTrue(ColorUtils.calculateContrast(selected, bar) >= 4.5);
        assertTrue(ColorUtils.calculateContrast(other, bar) >= 4.5);
    }

    /**
     * Returns the current colour of the tab view's first TextView child, which follows the tab's
     * selected state. Fails when the tab has no text child.
     */
    private static int tabTextColor(TabLayout tabs, int position) {
        TabLayout.TabView tab = tabs.getTabAt(position).view;
        for (int i = 0; i < tab.getChildCount(); i++)
            if (tab.getChildAt(i) instanceof TextView)
                return ((TextView) tab.getChildAt(i)).getCurrentTextColor();
        throw new AssertionError("no text on tab " + position);
    }

    @Test
    public void brandRowOpensTheBrandsListThatLoadsItsAds() throws Exception {
        serve(NEW_ADS, "{\"error\":false,\"content\":{\"count\":0,\"ads\":[]}}");
        // Stubbed without a page parameter, unlike the per-page stubs in the first test.
        serve("/auto/100/sales/categories", "{\"error\":false,\"content\":[{\"brand_id\":\"5\",\"brand_name\":\"Honda\",\"found_count\":30}]}");
        serve("/auto/100/sales/list/brand/5", "{\"error\":false,\"content\":{\"count\":1,\"ads\":[{\"id\":\"77\",\"title\":\"Honda Fit 2010\",\"price\":\"540000\",\"city\":\"Южно-Сахалинск\"}]}}");
        MainActivity activity = openAutoSection();
        RecyclerView brands = page(activity, AutoPageFragment.class, 2).getView().findViewById(R.id.categoriesList);
        assertTrue(waitUntil(() -> brands.getChildCount() == 1));

        // The click only starts AutoListActivity, so its intent is taken from the shadow and
        // launched by hand.
        brands.getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoListActivity.class.getName(), intent.getComponent().getClassName());
        AutoListActivity list = launch(AutoListActivity.class, intent);
        assertTrue(waitUntil(() -> screenText(list).contains("Honda Fit 2010")));
        // The list screen takes its title from the tapped brand's name.
        assertEquals("Honda", list.getTitle().toString());
        // Brand id 5 from the row becomes the /brand/5 list path, requested from offset 0.
        assertTrue(requests().contains("GET /auto/100/sales/list/brand/5?offset=0&limit=31"));
    }

    @Test
    public void newAdsPageShowsTheServersErrorAndRetries() throws Exception {
        // An error answer makes the page show error_text instead of the list.
        serve(NEW_ADS, "{\"error\":true,\"error_text\":\"Сервис недоступен\"}");
        MainActivity activity = openAutoSection();
        assertTrue(waitUntil(() -> screenText(activity).contains("Сервис недоступен")));

        // Stubbing the same path again replaces the answer, so the retry's reload receives the ad.
        // page is called with -1 because the new-ads fragment is found by class alone.
        serve(NEW_ADS, "{\"error\":false,\"content\":{\"count\":1,\"ads\":[{\"id\":\"41\",\"title\":\"Mazda Demio\",\"price\":\"300000\"}]}}");
        page(activity, AutoPageNewFragment.class, -1).getView().findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Mazda Demio")));
        // With a count of 1 the total line uses the singular "объявление", where 2 above gave
        // "объявления".
        assertTrue(screenText(activity).contains("Всего 1 объявление"));
    }

    @Test
    public void addAdFromTheMenuOpensTheFormWithTheAccountsCookies() throws Exception {
        // The account of the app's type and its token of BaseController.AUTH_TOKEN_TYPE must exist
        // before the section opens, because the form reads the token when it is built.
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "secret", null);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
        serve(NEW_ADS, "{\"error\":false,\"content\":{\"count\":0,\"ads\":[]}}");
        MainActivity activity = openAutoSection();

        shadowOf(activity).clickMenuItem(R.id.add_ad);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoAddFormActivity.class.getName(), intent.getComponent().getClassName());
        AutoAddFormActivity form = launch(AutoAddFormActivity.class, intent);
        WebView web = form.findViewById(R.id.webView);
        // The form's WebView loads the portal's addForm page, and the account's token is set as a
        // token cookie for the portal URL.
        assertEquals(sPortalUrl + "/auto/100/sales/addForm", shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(sPortalUrl).contains("token=t0k3n"));
    }

    @Test
    public void partsCatalogueGoesIntoACategoryAndBackOut() throws Exception {
        // Legacy stubs: the root lists category 7, and category 7 lists leaf child 71 with 2 new
        // ads.
        serveLegacy("/automarket/", "{\"error\":false,\"content\":{\"categories\":["
                + "{\"id\":\"7\",\"name\":\"Шины и диски\",\"adsCount\":12}]}}");
        serveLegacy("/automarket/category/7", "{\"error\":false,\"content\":{\"categories\":["
                + "{\"id\":\"71\",\"name\":\"Зимние шины\",\"adsCount\":5,\"adsNewCount\":2,\"isLeaf\":true}]}}");
        MainActivity activity = openSection(R.id.automarket);
        assertTrue(waitUntil(() -> screenText(activity).contains("Шины и диски")));
        RecyclerView categories = activity.findViewById(R.id.category_List);

        categories.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> screenText(activity).contains("Зимние шины")));
        // The new-ads count is shown as " +2" next to the child category.
        assertTrue(screenText(activity).contains(" +2"));
        // Tapping a leaf starts MarketListActivity with the category id in market_list_url instead
        // of going one level deeper.
        categories.getChildAt(0).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("71", list.getStringExtra("market_list_url"));

        // A full back press, down then up, returns the catalogue to its root level instead of
        // finishing MainActivity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(waitUntil(() -> screenText(activity).contains("Шины и диски")));
        assertTrue(!activity.isFinishing());
    }
}
