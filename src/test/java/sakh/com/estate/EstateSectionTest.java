/*
 * Robolectric tests of the realty section inside MainActivity: the main page of blocks, the
 * catalogue of groups and subcategories, and adding an ad. The section needs two answers, /dom for
 * the catalogue and /dom/main for the main page. Both live as child fragments of the fragment
 * tagged "Realty". Category and subcategory taps start EstateListActivity with a parcelable list
 * of SearchFilter. Every activity started through launch is kept and destroyed after each test.
 */
package sakh.com.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import sakh.com.estate.addform.EstateAddFormActivity;
import sakh.com.estate.ads_list.EstateListActivity;
import sakh.com.estate.main.EstateMainPageFragment;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.search.SearchFilter;
import sakh.com.testing.ScreenTest;

/** The realty section: its main page of sections, the catalogue and adding an ad. */
public class EstateSectionTest extends ScreenTest {

    /**
     * Two groups. The first has one subcategory with 12 ads, 3 of them new, and a category filter.
     * The second group has none. Collapsed, the catalogue shows 2 rows; with the first group
     * expanded, it shows 3.
     */
    private static final String CATALOGUE = "{\"error\":false,\"content\":["
            + "{\"name\":\"Продажа\",\"sub\":[{\"id\":\"1\",\"name\":\"Квартиры\",\"count\":12,\"newCount\":3,"
            + "\"filters\":[{\"title\":\"Квартиры\",\"filter\":\"category\",\"value\":\"flats\"}]}]},"
            + "{\"name\":\"Аренда\",\"sub\":[]}]}";

    private final List<ActivityController<?>> mLaunched = new ArrayList<>();

    /** Destroys what the test launched, so that the screens drop their shared controllers as the app does. */
    @After
    public void closeScreens() {
        // Each launched screen goes through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> controller : mLaunched)
            controller.pause().stop().destroy();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mLaunched.add(controller);
        return controller.get();
    }

    /**
     * A fixed settle follows the drawer action, because each test waits for different content
     * afterwards.
     */
    private MainActivity openRealty() throws InterruptedException {
        MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.estate, 0);
        settle(200);
        return activity;
    }

    private static View mainPage(MainActivity activity) {
        // Only the child fragments of the "Realty" fragment are searched, so the returned view
        // belongs to the main page itself.
        for (Fragment page : activity.getSupportFragmentManager().findFragmentByTag("Realty").getChildFragmentManager().getFragments())
            if (page instanceof EstateMainPageFragment)
                return page.getView();
        // Fails the test when no main page fragment exists.
        throw new AssertionError("no main page");
    }

    @Test
    public void mainPageShowsItsSectionsAndSkipsUnknownOnes() throws Exception {
        serveLegacy("/dom", CATALOGUE);
        // Three blocks: Categories, an unknown Banner type and Ads. The Banner must be skipped
        // rather than shown or break the page.
        serveLegacy("/dom/main", "{\"error\":false,\"content\":["
                + "{\"type\":\"Categories\",\"title\":\"Популярное\",\"items\":[{\"name\":\"Квартиры\",\"filters\":[{\"filter\":\"category\",\"value\":\"flats\"}]}]},"
                + "{\"type\":\"Banner\",\"title\":\"Неизвестный блок\"},"
                + "{\"type\":\"Ads\",\"title\":\"Новые объявления\",\"expandable\":true,\"expandableText\":\"Показать все\","
                + "\"items\":[{\"id\":\"300\",\"title\":\"2-комн. квартира\",\"price\":\"5 000 000\",\"city\":\"Корсаков\",\"isEnabled\":true}]}]}");

        MainActivity activity = openRealty();

        assertTrue(waitUntil(() -> screenText(activity).contains("2-комн. квартира")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Популярное"));
        assertTrue(text, text.contains("Квартиры"));
        assertTrue(text, text.contains("Показать все"));
        assertFalse(text, text.contains("Неизвестный блок"));
        // The action bar title must name the section.
        assertEquals("Недвижимость", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void mainPagesCategoryOpensTheListOfItsFilters() throws Exception {
        serveLegacy("/dom", CATALOGUE);
        serveLegacy("/dom/main", "{\"error\":false,\"content\":[{\"type\":\"Categories\",\"title\":\"Популярное\","
                + "\"items\":[{\"name\":\"Дома\",\"filters\":[{\"title\":\"Дома\",\"filter\":\"category\",\"value\":\"houses\"}]}]}]}");
        // The list answer at the default sort and start position that the category tap leads to.
        serveLegacy("/dom/list/sort/paid2/pos/0/rows/31", "{\"error\":false,\"content\":{\"count\":1,"
                + "\"ads\":[{\"id\":\"301\",\"title\":\"Дом 80 м²\",\"price\":\"0\",\"city\":\"Холмск\",\"isEnabled\":true}]}}");
        MainActivity activity = openRealty();
        assertTrue(waitUntil(() -> screenText(activity).contains("Дома")));
        RecyclerView categories = activity.findViewById(R.id.categories_list);

        categories.getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateListActivity.class.getName(), intent.getComponent().getClassName());
        // A category tap opens the list as search results, carrying the category's filters.
        assertTrue(intent.getBooleanExtra("is_search_result", false));
        ArrayList<SearchFilter> filters = intent.getParcelableArrayListExtra("filters");
        assertEquals("houses", filters.get(0).getValue());
        EstateListActivity list = launch(EstateListActivity.class, intent);
        assertTrue(waitUntil(() -> screenText(list).contains("Дом 80 м²")));
        assertEquals("Результаты поиска", list.getTitle().toString());
        // The log entry ends with the request body, in which the filter is sent as
        // category=houses.
        assertTrue(requests().contains("POST /android/ghsJKds78dfsdg/dom/list/sort/paid2/pos/0/rows/31 category=houses"));
    }

    @Test
    public void catalogueExpandsAGroupAndItsSubcategoryOpensTheList() throws Exception {
        // The main page is empty, so only the catalogue fills the screen.
        serveLegacy("/dom/main", "{\"error\":false,\"content\":[]}");
        serveLegacy("/dom", CATALOGUE);
        MainActivity activity = openRealty();
        RecyclerView catalogue = activity.findViewById(R.id.estatesCategories);
        assertTrue(waitUntil(() -> catalogue.getChildCount() == 2));
        assertFalse(screenText(activity).contains("Квартиры (12)"));

        catalogue.getChildAt(0).performClick();
        assertTrue(waitUntil(() -> catalogue.getChildCount() == 3));
        assertTrue(screenText(activity).contains("Квартиры (12)"));
        // Expanding the group shows the subcategory with its count in parentheses and its new
        // count after a plus sign.
        assertTrue(screenText(activity).contains(" +3"));
        // Child 1 is the subcategory directly under the expanded group.
        catalogue.getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateListActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<SearchFilter> filters = intent.getParcelableArrayListExtra("filters");
        assertEquals("flats", filters.get(0).getValue());
    }

    @Test
    public void mainPageShowsTheServersErrorAndRetries() throws Exception {
        serveLegacy("/dom", CATALOGUE);
        serveLegacy("/dom/main", "{\"error\":true,\"error_text\":\"Раздел на обслуживании\"}");
        MainActivity activity = openRealty();
        assertTrue(waitUntil(() -> screenText(activity).contains("Раздел на обслуживании")));

        // The working answer replaces the error only after the error text is shown, so only the
        // retry can bring it.
        serveLegacy("/dom/main", "{\"error\":false,\"content\":[{\"type\":\"Categories\",\"title\":\"Популярное\",\"items\":[]}]}");
        // The retry button is taken from the main page's own view, not searched across the whole
        // activity.
        mainPage(activity).findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Популярное")));
    }

    @Test
    public void addAdFromTheMenuOpensTheForm() throws Exception {
        // An account of the app's type is added before the section opens.
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ivanov", SakhApp.ACCOUNT_TYPE), "secret", null);
        serveLegacy("/dom", CATALOGUE);
        serveLegacy("/dom/main", "{\"error\":false,\"content\":[]}");
        MainActivity activity = openRealty();

        shadowOf(activity).clickMenuItem(R.id.add_ad);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateAddFormActivity.class.getName(), intent.getComponent().getClassName());
        EstateAddFormActivity form = launch(EstateAddFormActivity.class, intent);
        WebView web = form.findViewById(R.id.webView);
        // The add form loads the prefixed formAdd page.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/dom/formAdd", shadowOf(web).getLastLoadedUrl());
    }
}
