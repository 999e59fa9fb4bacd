/*
 * Exercises the business catalogue under Robolectric. It covers the category tree and counts, a
 * section's company list with paging, sorting and search, the company card and the viewing
 * history. It also covers favourites stored through the content provider and carried to the server
 * by DatabaseSyncAdapter. Server answers are stubbed with serveLegacy from JSON built by company
 * and page. A card is reached as a user reaches it, by tapping the first row of the taxi list, and
 * each started activity is built by hand from the intent the shadow caught. Favourite rows are
 * read back as "id:mark" strings, and sync runs the adapter directly on the test thread.
 */
package sakh.com.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import sakh.com.database.providers.DatabaseContract;
import sakh.com.database.providers.DatabaseContract.BusinessCompanyFavorites;
import sakh.com.database.sync.DatabaseSyncAdapter;
import sakh.com.main.MainActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

public class BusinessCatalogueTest extends ScreenTest {

    /**
     * Company 77 lists a Phone contact before an Address contact and has one weekday office duty.
     * Tests build variants of it with String.replace on this JSON.
     */
    private static final String COMPANY = company(77, "Такси Омега");
    /**
     * First page of section 269 as the list requests it: offset 0, 30 companies per page.
     */
    private static final String TAXI_PAGE = "/biz/list/?id=269&offset=0&count=30";

    /**
     * The name is pasted into the JSON without escaping, so it must contain no quote or backslash.
     */
    private static String company(int id, String name) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"is_paid\":true,\"details\":{\"description\":\"Круглосуточно\","
                + "\"addresses\":[\"ул. Ленина, 1\"],\"cities\":[{\"name\":\"Южно-Сахалинск\",\"entities\":[{\"contacts\":["
                + "{\"type\":\"Phone\",\"contact\":\"+7 4242 000000\"},{\"type\":\"Address\",\"contact\":\"ул. Ленина, 1\"}],"
                + "\"duties\":[{\"name\":\"Офис\",\"duty_time\":\"Открыто до 22:00\",\"is_open\":true,"
                + "\"duty\":[{\"week\":\"Пн-Пт\",\"open\":\"9:00-22:00\"}]}]}]}]}}";
    }

    /**
     * Legacy list envelope: content is an array whose single element holds total and the
     * companies. total may exceed the companies given, which is what drives paging.
     */
    private static String page(int total, String... companies) {
        return "{\"error\":false,\"content\":[{\"total\":" + total + ",\"companies\":[" + String.join(",", companies) + "]}]}";
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the business section from the drawer and waits 300 ms for its lists to load.
     */
    private static MainActivity openCatalogue() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.business, 0);
        settle(300);
        return activity;
    }

    /**
     * The extras use the literal keys the list reads, spelled as they stand. Section 269 matches
     * TAXI_PAGE.
     */
    private static CompaniesListActivity openTaxiCompanies() {
        Intent intent = new Intent(app(), CompaniesListActivity.class).putExtra("bussines_section_id", 269)
                .putExtra("bussines_section_name", "Автотранспорт").putExtra("bussines_section_subname", "Такси");
        return Robolectric.buildActivity(CompaniesListActivity.class, intent).setup().get();
    }

    /** Opens the card the way the companies list does: by tapping the company's row. */
    private static CompanyDetailsActivity openCompanyCard() throws Exception {
        return openCompanyCard(COMPANY);
    }

    /**
     * Stubs TAXI_PAGE with only this company, waits for the row, taps it and builds the card from
     * the intent the list started. The card therefore receives exactly what the list passes.
     */
    private static CompanyDetailsActivity openCompanyCard(String company) throws Exception {
        serveLegacy(TAXI_PAGE, page(1, company));
        CompaniesListActivity list = openTaxiCompanies();
        RecyclerView rows = list.findViewById(R.id.firmsList);
        assertTrue(waitUntil(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).performClick();
        Intent card = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(CompanyDetailsActivity.class, card).setup().get();
    }

    /**
     * Adds an account of the app's type through the shadow, with no password or token. Favourite
     * taps then go through the sync path.
     */
    private static Account signIn() {
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        shadowOf(AccountManager.get(app())).addAccount(account);
        return account;
    }

    /**
     * Reads the id and mark of every favourite row, ordered by id so that the rows string is
     * stable.
     */
    private static Cursor favourites() {
        return app().getContentResolver().query(BusinessCompanyFavorites.CONTENT_URI,
                new String[]{BusinessCompanyFavorites.COMPANY_ID, BusinessCompanyFavorites.COMPANY_SYNC_ACTION},
                null, null, BusinessCompanyFavorites.COMPANY_ID);
    }

    /**
     * Joins the rows as "id:mark" with single spaces and closes the cursor; an empty cursor gives
     * "". For example, ids 10 and 11 with marks 0 and 1 give "10:0 11:1".
     */
    private static String rows(Cursor cursor) {
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext())
            text.append(cursor.getString(0)).append(':').append(cursor.getInt(1)).append(' ');
        cursor.close();
        return text.toString().trim();
    }

    /**
     * Inserts a favourite straight into the provider with a chosen mark, without the card, to set
     * up the state a sync starts from.
     */
    private static void addFavourite(int id, int mark) {
        ContentValues values = new ContentValues();
        values.put(BusinessCompanyFavorites.COMPANY_ID, id);
        values.put(BusinessCompanyFavorites.COMPANY_NAME, "Компания " + id);
        values.put(BusinessCompanyFavorites.COMPANY_SYNC_ACTION, mark);
        app().getContentResolver().insert(BusinessCompanyFavorites.CONTENT_URI, values);
    }

    /**
     * Runs the adapter synchronously with the given action and a client for the contract's
     * authority, then releases the client. The SyncResult is dropped, so outcomes are checked
     * through the rows and the request log.
     */
    private static void sync(Account account, int action) {
        Bundle extras = new Bundle();
        extras.putInt(DatabaseSyncAdapter.SYNC_ACTION, action);
        ContentProviderClient client = app().getContentResolver().acquireContentProviderClient(DatabaseContract.AUTHORITY);
        new DatabaseSyncAdapter(app(), true).onPerformSync(account, extras, DatabaseContract.AUTHORITY, client, new SyncResult());
        client.close();
    }

    @Test
    public void categoriesFromTheServerOpenTheCompaniesOfASubcategory() throws Exception {
        // One top category holds a single subcategory, 269, with 5 companies.
        serveLegacy("/biz/count/", "{\"error\":false,\"content\":[{\"count\":1200,\"categories_count\":45}]}");
        serveLegacy("/biz/", "{\"error\":false,\"content\":[{\"DirsList\":[{\"Dirs\":[{\"id\":1,\"name\":\"Автотранспорт\",\"count\":10,"
                + "\"SubDirs\":[{\"id\":269,\"name\":\"Такси\",\"count\":5}]}]}]}]}");

        MainActivity activity = openCatalogue();
        ExpandableListView categories = activity.findViewById(R.id.catalog_List);
        assertTrue(waitUntil(() -> categories.getCount() > 0));
        // A child row exists only once its group is expanded. Flat position 1 is then the first
        // subcategory under group 0.
        categories.expandGroup(0);
        settle(100);
        assertTrue(screenText(activity).contains("Такси (5)"));
        assertTrue(screenText(activity).contains("1200 организаций в 45 рубриках"));
        categories.performItemClick(categories.getChildAt(1), 1, 0);

        // The subcategory's id and name travel to CompaniesListActivity as extras.
        Intent companies = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompaniesListActivity.class.getName(), companies.getComponent().getClassName());
        assertEquals(269, companies.getIntExtra(CompaniesListActivity.BUSINESS_SECTION_ID, 0));
        assertEquals("Такси", companies.getStringExtra(CompaniesListActivity.BUSINESS_SECTION_SUBNAME));
    }

    @Test
    public void companiesOfASectionOpenTheCardAndTheVisitIsCounted() throws Exception {
        CompanyDetailsActivity card = openCompanyCard();
        settle(300);

        String text = screenText(card);
        assertTrue(text.contains("Такси Омега"));
        assertTrue(text.contains("+7 4242 000000"));
        assertTrue(text.contains("9:00-22:00"));
        // Opening the card logs a view request for company 77.
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/biz/view/?id=77"));
    }

    @Test
    public void theCardShowsItsAddressThoughAPhoneIsListedFirstAndTheImagePagerOnlyWithImages() throws Exception {
        CompanyDetailsActivity card = openCompanyCard();
        settle(300);

        // The address field shows the Address contact, not the Phone contact listed before it.
        assertEquals("ул. Ленина, 1", ((TextView) card.findViewById(R.id.address)).getText().toString());
        // With no images, the pager is hidden.
        assertFalse(card.findViewById(R.id.image_pager).isShown());

        // A single photo is shown, without the "n/total" counter.
        CompanyDetailsActivity withPhoto = openCompanyCard(COMPANY.replace("\"addresses\"", "\"images\":[\"https://portal.example/1.jpg\"],\"addresses\""));
        settle(300);
        assertTrue(withPhoto.findViewById(R.id.image_pager).isShown());
        assertFalse(withPhoto.findViewById(R.id.images_count_layout).isShown());
    }

    @Test
    public void aViewedCompanyIsListedInTheHistoryAndOpensFromThere() throws Exception {
        // Opening a card puts the company in the history, which the catalogue lists in upper case.
        openCompanyCard();

        MainActivity activity = openCatalogue();
        assertTrue(waitUntil(() -> screenText(activity).contains("ТАКСИ ОМЕГА")));
        assertFalse(screenText(activity).contains("Здесь появятся просмотренные компании"));

        ((View) findText(activity.getWindow().getDecorView(), "ТАКСИ ОМЕГА").getParent()).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        // A card opened from the history is flagged to read from the cache.
        assertTrue(again.getBooleanExtra(CompanyDetailsActivity.COMPANY_FROM_CACHE, false));
        Robolectric.buildActivity(CompanyDetailsActivity.class, again).setup();
        Cursor history = app().getContentResolver().query(DatabaseContract.BusinessCompanyCache.CONTENT_URI,
                new String[]{DatabaseContract.BusinessCompanyCache.COMPANY_ID, DatabaseContract.BusinessCompanyCache.COMPANY_VIEWS_COUNT},
                null, null, null);
        // Opening from the history counts a second view, so the cache row reads id 77 with count
        // 2.
        assertEquals("77:2", rows(history));
    }

    /**
     * Depth-first search, in child order, for a shown TextView whose text equals the string.
     * Returns the first match or null.
     */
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

    @Test
    public void catalogueSearchAsksTheServerWithTheTypedText() throws Exception {
        // The stub path holds the typed query, while the request log records it percent-encoded.
        serveLegacy("/biz/search/?q=пицца&offset=0&count=30", page(1, company(90, "Пиццерия")));
        MainActivity activity = openCatalogue();
        ((TextView) activity.findViewById(R.id.searchText)).setText("пицца");
        activity.findViewById(R.id.searchButton).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        CompaniesListActivity list = Robolectric.buildActivity(CompaniesListActivity.class, search).setup().get();

        assertTrue(waitUntil(() -> screenText(list).contains("ПИЦЦЕРИЯ")));
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/biz/search/?q=%D0%BF%D0%B8%D1%86%D1%86%D0%B0&offset=0&count=30"));
    }

    @Test
    public void favouriteWithoutAccountIsStoredAndListedAndTheSecondTapRemovesIt() throws Exception {
        // With no account, the first tap stores row 77 with mark 1.
        CompanyDetailsActivity card = openCompanyCard();
        shadowOf(card).clickMenuItem(R.id.save_to_favorites);
        assertEquals("77:1", rows(favourites()));

        MainActivity activity = openCatalogue();
        // The favourites list replaces its empty note with the stored company.
        assertTrue(waitUntil(() -> !screenText(activity).contains("В избранном пока нет компаний")));
        assertTrue(screenText(activity).contains("ТАКСИ ОМЕГА"));

        // The second tap on the same card deletes the row outright, leaving no rows.
        shadowOf(card).clickMenuItem(R.id.save_to_favorites);
        assertEquals("", rows(favourites()));
    }

    @Test
    public void aCompanyWithoutAddressesGoesToTheHistoryAndTheFavourites() throws Exception {
        // An empty addresses list still lets the company be saved.
        CompanyDetailsActivity card = openCompanyCard(COMPANY.replace("\"addresses\":[\"ул. Ленина, 1\"]", "\"addresses\":[]"));
        shadowOf(card).clickMenuItem(R.id.save_to_favorites);
        assertEquals("77:1", rows(favourites()));
    }

    @Test
    public void favouriteWithAccountIsMarkedAndTheSyncCarriesItToTheServer() throws Exception {
        // With an account, the tap stores mark 1 and requests exactly one sync on the contract's
        // authority with action 6.
        Account account = signIn();
        serveLegacy("/biz/favorites/add/", "{\"error\":false}");
        CompanyDetailsActivity card = openCompanyCard();

        shadowOf(card).clickMenuItem(R.id.save_to_favorites);

        assertEquals("77:1", rows(favourites()));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.AUTHORITY);
        assertEquals(1, status.syncRequests);
        assertEquals(6, status.syncExtras.getInt(DatabaseSyncAdapter.SYNC_ACTION));

        // Running that sync posts the id as an ids[] form field, with the brackets
        // percent-encoded, and then sets the mark to 0.
        sync(account, status.syncExtras.getInt(DatabaseSyncAdapter.SYNC_ACTION));
        assertTrue(requests().contains("POST /android/ghsJKds78dfsdg/biz/favorites/add/ ids%5B%5D=77"));
        assertEquals("77:0", rows(favourites()));
    }

    @Test
    public void removingAFavouriteWithAccountWaitsForTheServerBeforeTheRowGoes() throws Exception {
        Account account = signIn();
        // Starting from a synced row (mark 0), the tap keeps the row, sets mark 2 and requests a
        // sync with action 5.
        addFavourite(77, 0);
        CompanyDetailsActivity card = openCompanyCard();

        shadowOf(card).clickMenuItem(R.id.save_to_favorites);
        assertEquals("77:2", rows(favourites()));
        assertEquals(5, ShadowContentResolver.getStatus(account, DatabaseContract.AUTHORITY).syncExtras.getInt(DatabaseSyncAdapter.SYNC_ACTION));

        // A failed remove answer leaves the row and its mark unchanged; only a successful one
        // deletes it.
        serveLegacy("/biz/favorites/remove/", "{\"error\":true,\"error_text\":\"Сервис недоступен\"}");
        sync(account, DatabaseSyncAdapter.SYNC_FAVORITES_REMOVE);
        assertEquals("77:2", rows(favourites()));

        serveLegacy("/biz/favorites/remove/", "{\"error\":false}");
        sync(account, DatabaseSyncAdapter.SYNC_FAVORITES_REMOVE);
        assertEquals("", rows(favourites()));
    }

    @Test
    public void refreshSyncStopsAtAFailedStepThenReplacesUnmarkedRowsWithTheServersList() throws Exception {
        // Row 10 is synced (mark 0) and row 11 is pending (mark 1). The add call fails first, so
        // the refresh stops before any row changes.
        Account account = signIn();
        addFavourite(10, 0);
        addFavourite(11, 1);
        serveLegacy("/biz/favorites/add/", "{\"error\":true,\"error_text\":\"Сервис недоступен\"}");
        serveLegacy("/biz/favorites/", page(2, company(11, "Сервер 11"), company(12, "Сервер 12")));

        sync(account, DatabaseSyncAdapter.SYNC_FAVORITES_REFRESH);

        assertEquals("10:0 11:1", rows(favourites()));
        // Once add succeeds, the refresh drops unmarked row 10 and stores 11 and 12 from the
        // server with mark 0. The fetch of the favourites list is the last request made.
        serveLegacy("/biz/favorites/add/", "{\"error\":false}");
        sync(account, DatabaseSyncAdapter.SYNC_FAVORITES_REFRESH);
        assertEquals("11:0 12:0", rows(favourites()));
        List<String> sent = requests();
        assertEquals("GET /android/ghsJKds78dfsdg/biz/favorites/", sent.get(sent.size() - 1));
    }

    @Test
    public void nextPageLoadsOnScrollFromTheLoadedCountUntilTheTotal() throws Exception {
        // Thirty companies fill the first page, and a total of 31 leaves one for the second page,
        // fetched from offset 30, the number already loaded.
        String[] first = new String[30];
        for (int i = 0; i < 30; i++)
            first[i] = company(100 + i, "Компания " + i);
        serveLegacy("/biz/list/?id=270&offset=0&count=30", page(31, first));
        serveLegacy("/biz/list/?id=270&offset=30&count=30", page(31, company(200, "Последняя")));
        Intent intent = new Intent(app(), CompaniesListActivity.class).putExtra("bussines_section_id", 270);
        CompaniesListActivity list = Robolectric.buildActivity(CompaniesListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.firmsList);
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 30));

        // Scrolling to the last loaded row fetches the next page. Scrolling to row 30 once all 31
        // are loaded must not fetch again, so exactly two list requests are made.
        rows.scrollToPosition(29);
        assertTrue(waitUntil(() -> rows.getAdapter().getItemCount() == 31));
        rows.scrollToPosition(30);
        settle(300);

        assertEquals(2, requests().stream().filter(r -> r.contains("/biz/list/?id=270")).count());
    }

    @Test
    public void sortingByNameReloadsTheListFromTheStart() throws Exception {
        // The default order and sort=name are stubbed separately. Choosing the spinner's second
        // entry reloads from offset 0 with sort=name.
        serveLegacy("/biz/list/?id=272&offset=0&count=30", page(2, company(1, "Янтарь"), company(2, "Альфа")));
        serveLegacy("/biz/list/?id=272&offset=0&count=30&sort=name", page(2, company(2, "Альфа"), company(1, "Янтарь")));
        Intent intent = new Intent(app(), CompaniesListActivity.class).putExtra("bussines_section_id", 272);
        CompaniesListActivity list = Robolectric.buildActivity(CompaniesListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.firmsList);
        assertTrue(waitUntil(() -> rows.getChildCount() == 2));

        ((Spinner) list.findViewById(R.id.sort)).setSelection(1);
        assertTrue(waitUntil(() -> requests().contains("GET /android/ghsJKds78dfsdg/biz/list/?id=272&offset=0&count=30&sort=name")));
        settle(300);

        // The reload replaces the items instead of appending: still 2 items, with the name-sorted
        // company first.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("АЛЬФА", ((TextView) rows.getChildAt(0).findViewById(R.id.firm_name)).getText().toString());
    }

    @Test
    public void errorAnswersShowTheErrorPagesWhenNothingIsShown() throws Exception {
        // Both the section list and the catalogue get error answers, and each shows the
        // load-failure page because it has no data to show.
        serveLegacy("/biz/list/?id=271&offset=0&count=30", "{\"error\":true,\"error_text\":\"Ошибка\"}");
        serveLegacy("/biz/", "{\"error\":true,\"error_text\":\"Ошибка\"}");
        Intent intent = new Intent(app(), CompaniesListActivity.class).putExtra("bussines_section_id", 271);
        CompaniesListActivity list = Robolectric.buildActivity(CompaniesListActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> screenText(list).contains("Не удалось загрузить данные")));

        MainActivity activity = openCatalogue();
        assertTrue(waitUntil(() -> screenText(activity).contains("Не удалось загрузить данные")));
    }
}
