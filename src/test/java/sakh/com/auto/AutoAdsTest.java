/*
 * Exercises the car ads screens against served JSON answers. On the list activity it covers the
 * sort spinner, paging, empty and error states, favourite stars and view type. On the details
 * activity it covers parameters, the description cut, retry, server actions, calls and the links
 * to questions and to the seller's list. Activities started through launch are kept so the
 * after-step can destroy them. Each test asserts on the recorded requests and the text found on
 * screen.
 */
package sakh.com.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivario.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sakh.com.auto.questions.AutoQuestionsListActivity;
import sakh.com.main.SakhApp;
import sakh.com.recyclers.RecyclerAdapterWithAdvert;
import sakh.com.testing.ScreenTest;

/** Car ads: the list with its sort, paging and favourites, the details and the seller's ads. */
public class AutoAdsTest extends ScreenTest {

    /**
     * Details answer for ad 42, reused by several tests and sometimes edited with replace. It has
     * a current and an old price, one parameter row, and a company seller whose filter path leads
     * to its own list. It also has one phone and a comments count of 3, shown in the questions
     * block.
     */
    private static final String DETAILS = "{\"error\":false,\"content\":{\"id\":\"42\",\"title\":\"Toyota Camry 2015\","
            + "\"price\":\"950000\",\"priceOld\":\"1000000\",\"description\":\"Один владелец\",\"commentsType\":2,\"commentsCount\":3,"
            + "\"detailParams\":[{\"label\":\"Пробег\",\"value\":\"120000 км\"}],"
            + "\"seller\":{\"filter\":\"/seller/9\",\"type\":\"company\",\"data\":{\"name\":\"АвтоМир\",\"saleCount\":5,\"legalInfo\":\"ООО АвтоМир\"}},"
            + "\"communication\":{\"phones\":[{\"value\":\"+79140000000\",\"comment\":\"\"}]},\"sharing\":{\"title\":\"Camry\",\"url\":\"https://portal.example/auto/42\"}}}";

    /**
     * Controllers of the activities started through launch, in start order, for closeScreens to
     * tear down.
     */
    private final List<ActivityController<?>> mLaunched = new ArrayList<>();

    /** Destroys what the test launched, so that the screens drop their cached controllers as the app does. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : mLaunched)
            controller.pause().stop().destroy();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mLaunched.add(controller);
        return controller.get();
    }

    /**
     * Adds an "ivanov" account of the app's type straight to the AccountManager, so no login
     * request is made.
     */
    private static void signIn() {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ivanov", SakhApp.ACCOUNT_TYPE), "secret", null);
    }

    /**
     * Builds a list answer from a total and pairs of id and title, each ad priced 100. For
     * example, ads(3, "1", "A", "2", "B") gives count 3 with two ads, leaving one for the next
     * page. ads(0) gives an empty array, and an odd number of strings throws on the missing title.
     */
    private static String ads(int count, String... idAndTitle) {
        StringBuilder json = new StringBuilder("{\"error\":false,\"content\":{\"count\":" + count + ",\"ads\":[");
        for (int i = 0; i < idAndTitle.length; i += 2)
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idAndTitle[i]).append("\",\"title\":\"")
                    .append(idAndTitle[i + 1]).append("\",\"price\":\"100\"}");
        return json.append("]}}").toString();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.autoList);
    }

    /**
     * The tests expect page value 3 with a type to request /auto/100/sales/list/type/<type>; page
     * value 2 with a brand id is used for the brand path.
     */
    private static Intent typeList(String type) {
        return new Intent().putExtra("auto_list_page", 3).putExtra("auto_type", type);
    }

    @Test
    public void sortChoiceReloadsTheListFromTheStartWithTheSortPath() throws Exception {
        serve("/auto/100/sales/list/type/moto", ads(1, "5", "Yamaha R1"));
        serve("/auto/100/sales/list/type/moto/sort/price:HighToLow", ads(1, "6", "Honda CBR"));
        AutoListActivity activity = launch(AutoListActivity.class, typeList("moto"));
        assertTrue(waitUntil(() -> screenText(activity).contains("Yamaha R1")));

        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(2);

        // Choosing the third sort entry is expected to replace the list with the answer for the
        // price:HighToLow path, so the first ad must no longer show.
        assertTrue(waitUntil(() -> screenText(activity).contains("Honda CBR")));
        assertFalse(screenText(activity).contains("Yamaha R1"));
        // Offset 0 shows that paging restarted from the start after the sort change.
        assertTrue(requests().contains("GET /auto/100/sales/list/type/moto/sort/price:HighToLow?offset=0&limit=31"));
    }

    @Test
    public void reachingTheEndLoadsTheNextPageOnceUntilTheTotal() throws Exception {
        // The first page holds 2 of 3 ads, so the next page starts at offset 2. Serving each page
        // by its exact query lets the test count requests per offset.
        serve("/auto/100/sales/list/type/boat?offset=0&limit=31", ads(3, "1", "Suzuki GSX", "2", "Kawasaki Ninja"));
        serve("/auto/100/sales/list/type/boat?offset=2&limit=31", ads(3, "3", "BMW R1200"));
        AutoListActivity activity = launch(AutoListActivity.class, typeList("boat"));

        assertTrue(waitUntil(() -> screenText(activity).contains("BMW R1200")));
        assertTrue(screenText(activity).contains("Всего 3 объявления"));
        // Waits on after the third ad shows, so any extra page request would already be recorded
        // when the counts are checked.
        settle(300);
        assertEquals(3, ((RecyclerAdapterWithAdvert) list(activity).getAdapter()).getItemTypeCount());
        // With 3 of 3 ads loaded, the next offset would be 3. No request for it shows paging
        // stopped at the total, and a single request at offset 2 shows the end was handled once.
        assertEquals(1, requests().stream().filter(r -> r.contains("offset=2")).count());
        assertEquals(0, requests().stream().filter(r -> r.contains("offset=3")).count());
    }

    @Test
    public void emptyListShowsTheEmptyScreenAndAnErrorShowsItsText() throws Exception {
        serve("/auto/100/sales/list/type/truck", ads(0));
        AutoListActivity empty = launch(AutoListActivity.class, typeList("truck"));
        assertTrue(waitUntil(() -> screenText(empty).contains("Объявлений нет")));

        // A server error answer is expected to show its error_text in place of the list.
        serve("/auto/100/sales/list/brand/7", "{\"error\":true,\"error_text\":\"Марка не найдена\"}");
        AutoListActivity failed = launch(AutoListActivity.class, new Intent().putExtra("auto_list_page", 2).putExtra("auto_brand_id", "7"));
        assertTrue(waitUntil(() -> screenText(failed).contains("Марка не найдена")));
    }

    @Test
    public void favouriteStarAddsThenRemovesAndFlipsOnlyOnSuccess() throws Exception {
        signIn();
        serve("/auto/100/sales/list/type/bus", ads(1, "5", "Yamaha R1"));
        serve("/auto/100/favorites/add", "{\"error\":false}");
        // Adding succeeds but removing is refused, so the second click checks that the star keeps
        // its state after a failure.
        serve("/auto/100/favorites/remove", "{\"error\":true,\"error_text\":\"Попробуйте позже\"}");
        AutoListActivity activity = launch(AutoListActivity.class, typeList("bus"));
        assertTrue(waitUntil(() -> screenText(activity).contains("Yamaha R1")));
        // The item is taken from the adapter so its favourite flag can be checked directly.
        AutoListItem item = (AutoListItem) ((AutoAdsListAdapter) list(activity).getAdapter()).getItems().get(0);
        View star = list(activity).getChildAt(0).findViewById(R.id.in_favorites);

        star.performClick();
        assertTrue(waitUntil(() -> "Добавлено в избранное".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(item.isFavorite());
        assertTrue(requests().contains("POST /auto/100/favorites/add id=5"));

        star.performClick();
        assertTrue(waitUntil(() -> "Попробуйте позже".equals(ShadowToast.getTextOfLatestToast())));
        // After the refused removal the item is still a favourite, the star is enabled again, and
        // the error text was shown as a toast.
        assertTrue(item.isFavorite());
        assertTrue(star.isEnabled());
        assertTrue(requests().contains("POST /auto/100/favorites/remove id=5"));
    }

    @Test
    public void favouritesListRemovesAConfirmedAdAndLowersTheTotal() throws Exception {
        signIn();
        // Offset 0 serves both ads marked as favourites. Offset 1 serves an empty page with total
        // 1, for any request made once one of the two is gone.
        serve("/auto/100/sales/favorites?offset=1&limit=31", ads(1));
        serve("/auto/100/sales/favorites?offset=0&limit=31", "{\"error\":false,\"content\":{\"count\":2,\"ads\":["
                + "{\"id\":\"5\",\"title\":\"Yamaha R1\",\"isFavorite\":true},{\"id\":\"6\",\"title\":\"Honda CBR\",\"isFavorite\":true}]}}");
        serve("/auto/100/favorites/remove", "{\"error\":false}");
        AutoListActivity activity = launch(AutoListActivity.class, new Intent().putExtra("favorites_ads", true));
        assertTrue(waitUntil(() -> screenText(activity).contains("Всего 2 объявления")));
        assertEquals("Избранные объявления", activity.getTitle().toString());

        list(activity).getChildAt(0).findViewById(R.id.in_favorites).performClick();
        // On the favourites list the star opens a confirmation dialog, and the test presses its
        // positive button before expecting the removal.
        settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirmed removal drops the row and lowers the total from 2 to 1, with the noun now in
        // its singular form.
        assertTrue(waitUntil(() -> screenText(activity).contains("Всего 1 объявление")));
        assertFalse(screenText(activity).contains("Yamaha R1"));
        assertTrue(requests().contains("POST /auto/100/favorites/remove id=5"));
    }

    @Test
    public void adRowOpensItsDetailsWhichShowTheServersAd() throws Exception {
        serve("/auto/100/sales/list/type/cab", ads(1, "42", "Toyota Camry 2015"));
        serve("/auto/100/sales/view", DETAILS);
        AutoListActivity listActivity = launch(AutoListActivity.class, typeList("cab"));
        assertTrue(waitUntil(() -> list(listActivity).getChildCount() > 0));

        list(listActivity).getChildAt(0).performClick();
        // A row click is expected to start the details screen with the ad id as ads_id.
        // Robolectric only records the intent, so the test launches it itself.
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        assertEquals("42", intent.getStringExtra("ads_id"));
        AutoDetailsActivity activity = launch(AutoDetailsActivity.class, intent);

        assertTrue(waitUntil(() -> screenText(activity).contains("Toyota Camry 2015")));
        String text = screenText(activity);
        // Both prices show with a ruble sign, and "(3)" in the questions block comes from
        // commentsCount.
        assertTrue(text, text.contains("950000 ₽"));
        assertTrue(text, text.contains("1000000 ₽"));
        assertTrue(text, text.contains("Пробег"));
        assertTrue(text, text.contains("АвтоМир"));
        assertTrue(text, text.contains("Вопросы и ответы (3)"));
        assertTrue(requests().contains("GET /auto/100/sales/view?id=42"));
    }

    @Test
    public void everyParameterAndInfoRowOfTheDetailsShows() throws Exception {
        // Builds 13 parameter rows: the original one plus 12 numbered ones. The replacement closes
        // detailParams itself and opens an infoParams array, whose closing bracket is the one that
        // followed the original row. The test then checks that the last numbered row and the info
        // row both show.
        StringBuilder rows = new StringBuilder("{\"label\":\"Пробег\",\"value\":\"120000 км\"}");
        for (int i = 1; i <= 12; i++)
            rows.append(",{\"label\":\"Параметр ").append(i).append("\",\"value\":\"").append(i).append("\"}");
        serve("/auto/100/sales/view", DETAILS.replace("{\"label\":\"Пробег\",\"value\":\"120000 км\"}",
                rows + "],\"infoParams\":[{\"label\":\"Просмотров\",\"value\":\"77\"}"));
        AutoDetailsActivity activity = launch(AutoDetailsActivity.class, new Intent().putExtra("ads_id", "42"));

        assertTrue(waitUntil(() -> screenText(activity).contains("Toyota Camry 2015")));
        String text = screenText(activity);
        assertTrue(text, text.contains("Параметр 12") && text.contains("Просмотров"));
    }

    @Test
    public void linkToAnAdOpensItsDetailsByTheLastPathSegment() throws Exception {
        serve("/auto/100/sales/view", DETAILS);
        // Only the last path segment, 42, is expected to become the id of the details request.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/auto/sale/42"));

        AutoDetailsActivity activity = launch(AutoDetailsActivity.class, link);

        assertTrue(waitUntil(() -> screenText(activity).contains("Toyota Camry 2015")));
        assertTrue(requests().contains("GET /auto/100/sales/view?id=42"));
    }

    @Test
    public void longDescriptionIsCutUntilShowAllAndAFailedLoadRetries() throws Exception {
        // 400 letters exceed the cut, which the test expects at 250 letters followed by " ..."
        // until show all is pressed.
        String longText = "А".repeat(400);
        serve("/auto/100/sales/view", "{\"error\":true,\"error_text\":\"Объявление снято\"}");
        AutoDetailsActivity activity = launch(AutoDetailsActivity.class, new Intent().putExtra("ads_id", "42"));
        assertTrue(waitUntil(() -> screenText(activity).contains("Объявление снято")));

        serve("/auto/100/sales/view", "{\"error\":false,\"content\":{\"id\":\"42\",\"title\":\"Lada\",\"description\":\"" + longText + "\"}}");
        // The stub is swapped before the retry click, so the reload gets the ad instead of the
        // error.
        activity.findViewById(R.id.retry_button).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Lada")));
        android.widget.TextView description = activity.findViewById(R.id.description_text);
        assertEquals("А".repeat(250) + " ...", description.getText().toString());
        activity.findViewById(R.id.description_show_all).performClick();
        assertEquals(longText, description.getText().toString());
    }

    @Test
    public void sellersAdsOpenFromTheDetailsThroughTheSellersFilter() throws Exception {
        serve("/auto/100/sales/view", DETAILS);
        serve("/auto/100/sales/list/seller/9", ads(5, "50", "Nissan X-Trail"));
        AutoDetailsActivity details = launch(AutoDetailsActivity.class, new Intent().putExtra("ads_id", "42"));
        assertTrue(waitUntil(() -> screenText(details).contains("АвтоМир")));

        details.findViewById(R.id.show_all_ads).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // Show all ads is expected to open the seller's list. That list requests the seller's
        // filter path from the details, paged from offset 0, and hides the add ad button.
        assertEquals(AutoSellerListActivity.class.getName(), intent.getComponent().getClassName());
        AutoSellerListActivity sellers = launch(AutoSellerListActivity.class, intent);

        assertTrue(waitUntil(() -> screenText(sellers).contains("Nissan X-Trail")));
        assertTrue(requests().contains("GET /auto/100/sales/list/seller/9?offset=0&limit=31"));
        assertEquals(View.GONE, sellers.findViewById(R.id.add_ad).getVisibility());
    }

    @Test
    public void questionsBlockOpensTheQuestionsOfThisAd() throws Exception {
        serve("/auto/100/sales/view", DETAILS);
        AutoDetailsActivity details = launch(AutoDetailsActivity.class, new Intent().putExtra("ads_id", "42"));
        assertTrue(waitUntil(() -> screenText(details).contains("Вопросы и ответы (3)")));

        details.findViewById(R.id.questions_layout).performClick();

        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(AutoQuestionsListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra("ads_id"));
        // Opened from the details, the questions screen gets the ad id, can_answer false and
        // private_questions true.
        assertFalse(intent.getBooleanExtra("can_answer", true));
        assertTrue(intent.getBooleanExtra("private_questions", false));
    }

    @Test
    public void callButtonListsThePhonesAndAPhoneOpensTheDialer() throws Exception {
        serve("/auto/100/sales/view", DETAILS);
        // Sets the shadowed SIM state to ready before the details screen starts, so the call flow
        // runs with a ready SIM.
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimState(android.telephony.TelephonyManager.SIM_STATE_READY);
        AutoDetailsActivity details = launch(AutoDetailsActivity.class, new Intent().putExtra("ads_id", "42"));
        assertTrue(waitUntil(() -> screenText(details).contains("Toyota Camry 2015")));

        details.findViewById(R.id.button_call).performClick();
        settle(100);
        // The call button shows a dialog listing the ad's phones. The one served number gives one
        // row, and clicking it is expected to start ACTION_DIAL with a tel: URI.
        RecyclerView phones = ShadowDialog.getLatestDialog().findViewById(R.id.contact_list);
        assertTrue(waitUntil(() -> phones.getChildCount() == 1));
        phones.getChildAt(0).performClick();

        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79140000000", dial.getDataString());
    }

    @Test
    public void serversActionIsConfirmedSentAndTheAdReloads() throws Exception {
        // Inserts one server action into the details answer. Its label becomes options menu item
        // 0, and its relative url is sent through the legacy route.
        serve("/auto/100/sales/view", DETAILS.replace("\"commentsType\"",
                "\"actions\":[{\"label\":\"Продлить\",\"confirmText\":\"Продлить на месяц?\",\"url\":\"auto/prolong?id=42\"}],\"commentsType\""));
        serveLegacy("/auto/prolong", "{\"error\":false,\"content\":{\"id\":\"42\",\"message\":\"Объявление продлено\"}}");
        AutoDetailsActivity activity = launch(AutoDetailsActivity.class, new Intent().putExtra("ads_id", "42"));
        assertTrue(waitUntil(() -> screenText(activity).contains("Toyota Camry 2015")));
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Продлить", menu.findItem(0).getTitle().toString());

        menu.performIdentifierAction(0, 0);
        settle(100);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> "Объявление продлено".equals(ShadowToast.getTextOfLatestToast())));
        // The action url is requested by GET under the legacy prefix and its message shown as a
        // toast. The details are then requested again, for two view requests, and the result code
        // is set to OK.
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/auto/prolong?id=42"));
        assertTrue(waitUntil(() -> requests().stream().filter("GET /auto/100/sales/view?id=42"::equals).count() == 2));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void chosenViewTypeRebuildsTheRowsAndIsKeptForTheNextList() throws Exception {
        // The ad carries an announce text that the default rows leave out.
        serve("/auto/100/sales/list/type/van", "{\"error\":false,\"content\":{\"count\":1,\"ads\":["
                + "{\"id\":\"8\",\"title\":\"Toyota HiAce\",\"price\":\"900000\",\"announce\":\"Без пробега по РФ\"}]}}");
        AutoListActivity activity = launch(AutoListActivity.class, typeList("van"));
        assertTrue(waitUntil(() -> screenText(activity).contains("Toyota HiAce")));
        assertFalse(screenText(activity).contains("Без пробега по РФ"));

        // The stream view button rebuilds the rows in a layout that shows the announce. A new list
        // activity then shows the same layout, so the choice outlives the activity.
        activity.findViewById(R.id.view_stream).performClick();

        assertTrue(waitUntil(() -> screenText(activity).contains("Без пробега по РФ")));
        AutoListActivity next = launch(AutoListActivity.class, typeList("van"));
        assertTrue(waitUntil(() -> screenText(next).contains("Без пробега по РФ")));
    }
}
