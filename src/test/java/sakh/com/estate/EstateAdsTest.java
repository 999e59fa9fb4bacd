/*
 * Robolectric tests of the realty ad list and detail screens, launched directly rather than
 * through the drawer. launch keeps each ActivityController so closeScreens can destroy them after
 * every test. List requests encode the sort key, the start position and a page size of 31 rows.
 * ads() builds list answers whose total can exceed the ads sent, which drives paging. Owner
 * actions depend on the isEditable flag added in EDITABLE, and signing in adds an account of the
 * app's type.
 */
package sakh.com.estate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Menu;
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

import sakh.com.estate.addform.EstateAddFormActivity;
import sakh.com.estate.ads_list.EstateListActivity;
import sakh.com.estate.details.EstateDetailsActivity;
import sakh.com.main.SakhApp;
import sakh.com.testing.ScreenTest;

/** Realty ads: the list with paging and sort, favourites, the details, the contact and the owner's edits. */
public class EstateAdsTest extends ScreenTest {

    /**
     * Ad 300 with one detail parameter, one phone and sharing data. Its description contains a
     * bold tag, which the details test expects to be rendered away.
     */
    private static final String DETAILS = "{\"error\":false,\"content\":{\"id\":\"300\",\"title2\":\"2-комн. квартира, 54 м²\","
            + "\"price\":\"5 000 000 ₽\",\"address\":\"ул. Ленина, 5\",\"description\":\"Светлая, <b>с ремонтом</b>\",\"isEnabled\":true,"
            + "\"detailParams\":[{\"label\":\"Этаж\",\"value\":\"3 из 5\"}],"
            + "\"communication\":{\"phones\":[{\"value\":\"+79145550000\",\"comment\":\"Анна\"}]},"
            + "\"sharing\":{\"title\":\"Квартира\",\"url\":\"https://portal.example/dom/id/300\"}}}";
    /**
     * The owner variant inserts isEditable:true right after isEnabled, keeping the rest of the ad
     * the same.
     */
    private static final String EDITABLE = DETAILS.replace("\"isEnabled\":true", "\"isEnabled\":true,\"isEditable\":true");

    /**
     * Controllers in launch order. Only launch adds to this list, and closeScreens reads it.
     */
    private final List<ActivityController<?>> mLaunched = new ArrayList<>();

    /** Destroys what the test launched, so that the screens drop their shared controllers as the app does. */
    @After
    public void closeScreens() {
        // Screens the test already destroyed are skipped, so no controller is driven through
        // pause, stop and destroy a second time.
        for (ActivityController<?> controller : mLaunched)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is recorded
     * before the activity is returned.
     */
    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mLaunched.add(controller);
        return controller.get();
    }

    private static void signIn() {
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("ivanov", SakhApp.ACCOUNT_TYPE), "secret", null);
    }

    /**
     * Reads idAndTitle in pairs, so an odd length would fail at i + 1. For example, ads(3, "1",
     * "A", "2", "B") gives a total of 3 with two ads, the comma added before the second. ads(1)
     * with no pairs gives a total of 1 and an empty array.
     */
    private static String ads(int count, String... idAndTitle) {
        StringBuilder json = new StringBuilder("{\"error\":false,\"content\":{\"count\":" + count + ",\"ads\":[");
        for (int i = 0; i < idAndTitle.length; i += 2)
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(idAndTitle[i]).append("\",\"title\":\"")
                    .append(idAndTitle[i + 1]).append("\",\"price\":\"1 000 000\",\"isEnabled\":true}");
        return json.append("]}}").toString();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.estateList);
    }

    /**
     * settle lets the confirmation dialog show before its positive button is pressed.
     */
    private static void confirm() throws InterruptedException {
        settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listPagesOnToTheTotalAndSortReloadsFromTheStart() throws Exception {
        // The total is 3 but the first page holds two ads, so the list must ask again from
        // position 2. The third ad exists only in that page. paid2 is the sort the list starts
        // with.
        serveLegacy("/dom/list/sort/paid2/pos/0/rows/31", ads(3, "1", "Студия 25 м²", "2", "1-комн. 33 м²"));
        serveLegacy("/dom/list/sort/paid2/pos/2/rows/31", ads(3, "3", "3-комн. 70 м²"));
        serveLegacy("/dom/list/sort/price/pos/0/rows/31", ads(3, "3", "3-комн. 70 м²"));
        // The null is cast so the String overload of putExtra is chosen. The served paths for this
        // list have no segment after /list, unlike "my".
        EstateListActivity activity = launch(EstateListActivity.class, new Intent().putExtra("estate_list_url", (String) null));

        assertTrue(waitUntil(() -> screenText(activity).contains("3-комн. 70 м²")));
        assertTrue(screenText(activity).contains("Всего 3 объявления"));
        // List pages are fetched with POST.
        assertTrue(requests().contains("POST /android/ghsJKds78dfsdg/dom/list/sort/paid2/pos/2/rows/31"));

        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(2);

        // Spinner position 2 maps to the price sort, and the list must reload it from position 0.
        assertTrue(waitUntil(() -> requests().stream().anyMatch(r -> r.endsWith("/sort/price/pos/0/rows/31"))));
        // The price answer lacks the first studio, so its disappearance shows the old rows were
        // dropped rather than appended to.
        assertTrue(waitUntil(() -> !screenText(activity).contains("Студия 25 м²")));
    }

    @Test
    public void favouritesListRemovesAConfirmedAdAndLowersTheTotal() throws Exception {
        signIn();
        // Favourites are served under /list/notes, and both ads are already favourites.
        serveLegacy("/dom/list/notes/sort/paid2/pos/0/rows/31", "{\"error\":false,\"content\":{\"count\":2,\"ads\":["
                + "{\"id\":\"300\",\"title\":\"Дом у моря\",\"price\":\"0\",\"isEnabled\":true,\"isFavorite\":true},"
                + "{\"id\":\"301\",\"title\":\"Гараж\",\"price\":\"0\",\"isEnabled\":true,\"isFavorite\":true}]}}");
        serveLegacy("/dom/list/notes/sort/paid2/pos/1/rows/31", ads(1));
        serveLegacy("/dom/note/del/300", "{\"error\":false,\"content\":{\"id\":300}}");
        EstateListActivity activity = launch(EstateListActivity.class, new Intent().putExtra("favorites_ads", true));
        assertTrue(waitUntil(() -> screenText(activity).contains("Всего 2 объявления")));
        assertEquals("Избранные объявления", activity.getTitle().toString());
        // The add button is hidden on the favourites list.
        assertEquals(View.GONE, activity.findViewById(R.id.add_ad).getVisibility());

        // In the favourites list, the star on the first row asks for confirmation before removing
        // the ad.
        list(activity).getChildAt(0).findViewById(R.id.in_favorites).performClick();
        confirm();

        assertTrue(waitUntil(() -> screenText(activity).contains("Всего 1 объявление")));
        assertFalse(screenText(activity).contains("Дом у моря"));
        // Removal is a GET to note/del with the ad id.
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/dom/note/del/300"));
    }

    @Test
    public void starInTheListAddsToFavouritesAndAFailureKeepsTheState() throws Exception {
        signIn();
        serveLegacy("/dom/list/my/sort/paid2/pos/0/rows/31", ads(1, "305", "Участок 10 соток"));
        // The first add fails. The star must stay enabled so the second click, after the answer is
        // replaced, can succeed.
        serveLegacy("/dom/note/add/305", "{\"error\":true,\"error_text\":\"Лимит избранного\"}");
        EstateListActivity activity = launch(EstateListActivity.class, new Intent().putExtra("estate_list_url", "my"));
        assertTrue(waitUntil(() -> screenText(activity).contains("Участок 10 соток")));
        View star = list(activity).getChildAt(0).findViewById(R.id.in_favorites);

        star.performClick();
        assertTrue(waitUntil(() -> "Лимит избранного".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(star.isEnabled());

        serveLegacy("/dom/note/add/305", "{\"error\":false,\"content\":{\"id\":305}}");
        star.performClick();
        assertTrue(waitUntil(() -> "Добавлено в избранное".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void adRowOpensTheDetailsWhichShowTheServersAd() throws Exception {
        serveLegacy("/dom/list/my/sort/paid2/pos/0/rows/31", ads(1, "300", "2-комн. квартира"));
        serveLegacy("/dom/id/300", DETAILS);
        EstateListActivity listActivity = launch(EstateListActivity.class, new Intent().putExtra("estate_list_url", "my"));
        // The row title is not unique on screen, so the test waits for rows to exist instead.
        assertTrue(waitUntil(() -> list(listActivity).getChildCount() > 0));

        list(listActivity).getChildAt(0).performClick();
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        // The row's id travels as the ads_id extra. The details screen is then launched from that
        // same intent.
        assertEquals("300", intent.getStringExtra("ads_id"));
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, intent);

        assertTrue(waitUntil(() -> screenText(activity).contains("2-комн. квартира, 54 м²")));
        String text = screenText(activity);
        assertTrue(text, text.contains("5 000 000 ₽"));
        assertTrue(text, text.contains("ул. Ленина, 5"));
        // The bold tag from DETAILS must not appear as raw markup.
        assertTrue(text, text.contains("Светлая, с ремонтом"));
        assertTrue(text, text.contains("Этаж"));
        // The favourite button shows for an ad that is not editable.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_to_favorite_button).getVisibility());
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/dom/id/300"));
    }

    @Test
    public void everyParameterAndInfoRowOfTheDetailsShows() throws Exception {
        // Builds 13 detail rows. The replacement also closes the detailParams array and opens
        // infoParams, so the bracket that closed the single row in DETAILS now closes infoParams.
        // The result is [{Этаж},{Параметр 1}…{Параметр 12}],"infoParams":[{Просмотров}].
        StringBuilder rows = new StringBuilder("{\"label\":\"Этаж\",\"value\":\"3 из 5\"}");
        for (int i = 1; i <= 12; i++)
            rows.append(",{\"label\":\"Параметр ").append(i).append("\",\"value\":\"").append(i).append("\"}");
        serveLegacy("/dom/id/300", DETAILS.replace("{\"label\":\"Этаж\",\"value\":\"3 из 5\"}",
                rows + "],\"infoParams\":[{\"label\":\"Просмотров\",\"value\":\"77\"}"));
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "300"));

        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 5")));
        String text = screenText(activity);
        // The last numbered row and the info row both show, so no rows are dropped after the first
        // ones.
        assertTrue(text, text.contains("Параметр 12") && text.contains("Просмотров"));
    }

    @Test
    public void detailsFavouriteButtonAddsTheAd() throws Exception {
        signIn();
        serveLegacy("/dom/id/300", DETAILS);
        serveLegacy("/dom/note/add/300", "{\"error\":false,\"content\":{\"id\":300}}");
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "300"));
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 5")));

        activity.findViewById(R.id.add_to_favorite_button).performClick();

        assertTrue(waitUntil(() -> "Добавлено в избранное".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/dom/note/add/300"));
    }

    @Test
    public void detailsErrorShowsTheServersText() throws Exception {
        serveLegacy("/dom/id/404", "{\"error\":true,\"error_text\":\"Объявление не найдено\"}");

        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "404"));

        assertTrue(waitUntil(() -> screenText(activity).contains("Объявление не найдено")));
    }

    @Test
    public void contactListsThePhonesAndAPhoneOpensTheDialer() throws Exception {
        serveLegacy("/dom/id/300", DETAILS);
        // The SIM state is set to ready before the call button is pressed.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "300"));
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 5")));

        activity.findViewById(R.id.button_call).performClick();
        settle(100);
        // The dialog's contact list must hold one row for the single phone in DETAILS.
        RecyclerView phones = ShadowDialog.getLatestDialog().findViewById(R.id.contact_list);
        assertTrue(waitUntil(() -> phones.getChildCount() == 1));
        phones.getChildAt(0).performClick();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+79145550000", dial.getDataString());
    }

    @Test
    public void ownerTurnsTheAdOffAndTheDetailsReload() throws Exception {
        signIn();
        serveLegacy("/dom/id/300", EDITABLE);
        serveLegacy("/dom/off/300", "{\"error\":false,\"content\":{\"id\":300}}");
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "300"));
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 5")));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.edit).isVisible());
        // isEnabled is true, so the toggle item offers to turn the ad off.
        assertEquals("Выключить объявление", menu.findItem(R.id.enable_disable).getTitle().toString());
        // The favourite button is hidden on the owner's own ad.
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_favorite_button).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.enable_disable);
        confirm();

        // Turning the ad off makes the screen request the details again, so two entries for
        // /dom/id/300 appear in the log.
        assertTrue(waitUntil(() -> requests().stream().filter(r -> r.endsWith("/dom/id/300")).count() == 2));
        assertTrue(requests().contains("GET /android/ghsJKds78dfsdg/dom/off/300"));
        // Unlike deletion, turning off keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownerDeletesTheAdAndTheScreenReturnsTheRemoval() throws Exception {
        signIn();
        serveLegacy("/dom/id/300", EDITABLE);
        serveLegacy("/dom/delete/300", "{\"error\":false,\"content\":{\"id\":300}}");
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "300"));
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 5")));

        shadowOf(activity).clickMenuItem(R.id.delete);
        confirm();

        assertTrue(waitUntil(activity::isFinishing));
        // Deletion finishes with RESULT_OK, an is_remove_ads flag and the ad id, so the opening
        // screen can drop that ad.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_remove_ads", false));
        assertEquals("300", shadowOf(activity).getResultIntent().getStringExtra("ads_id"));
    }

    @Test
    public void ownerEditOpensTheEditForm() throws Exception {
        signIn();
        serveLegacy("/dom/id/300", EDITABLE);
        EstateDetailsActivity activity = launch(EstateDetailsActivity.class, new Intent().putExtra("ads_id", "300"));
        assertTrue(waitUntil(() -> screenText(activity).contains("ул. Ленина, 5")));

        shadowOf(activity).clickMenuItem(R.id.edit);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateAddFormActivity.class.getName(), intent.getComponent().getClassName());
        // The edit form URL is the portal URL plus the prefixed formEdit path, with the ad id as a
        // query parameter.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/dom/formEdit?id=300", intent.getStringExtra("form_url"));
    }

    @Test
    public void adAddedFromTheListOpensItsDetails() throws Exception {
        signIn();
        serveLegacy("/dom/list/my/sort/paid2/pos/0/rows/31", ads(0));
        EstateListActivity activity = launch(EstateListActivity.class, new Intent().putExtra("estate_list_url", "my"));
        // The list is empty, so there is nothing on screen to wait for and a fixed settle is used
        // instead.
        settle(200);

        activity.findViewById(R.id.add_ad).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateAddFormActivity.class.getName(), form.getComponent().getClassName());
        // The form's result carries sale_id 777, and the list is expected to open details for that
        // id as ads_id.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("sale_id", "777"));

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EstateDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("777", details.getStringExtra("ads_id"));
    }
}
