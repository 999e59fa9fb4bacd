/*
 * Tests the ad details screen against canned server answers. It covers the content shown, the
 * favourite heart, the questions and seller screens, the owner's menu actions, the adult gate and
 * the error screens. Each test registers answers with serveLegacy before opening the screen. It
 * then waits for the expected text or menu state, because the content arrives after setup returns.
 * The recorded requests are compared against LEGACY plus a path, which checks the exact address
 * and query the screen asked for. signIn must run before open for any behaviour that needs an
 * account, since a screen opened earlier was built without one.
 */
package sakh.com.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sakh.com.main.BaseController;
import sakh.com.main.SakhApp;
import sakh.com.market.payment.MarketPaymentActivity;
import sakh.com.market.questions.MarketQuestionsListActivity;
import sakh.com.market.sellers.business.ProfileActivity;
import sakh.com.market.sellers.users.MarketSellerProfileActivity;
import sakh.com.payment.PaymentStepsActivity;
import sakh.com.testing.ScreenTest;

/** The ad's details screen: its content, favourites, questions, seller, and the owner's actions. */
public class MarketDetailsTest extends ScreenTest {

    /**
     * Prefix of every recorded request to the legacy API: the GET method followed by the fixed
     * path segment that the screen puts before each market path.
     */
    private static final String LEGACY = "GET /android/ghsJKds78dfsdg";

    /** An ad document; extra is spliced into the content object. */
    private static String ad(String id, String extra) {
        // extra is appended after the communication object, inside content, so it must begin with
        // a comma. A key it repeats, such as status, is written a second time after the status of
        // 1 given here.
        return "{\"error\":false,\"content\":{\"adsNum\":\"" + id + "\",\"title\":\"Лодка надувная\",\"price\":\"9000\","
                + "\"status\":1,\"description\":\"Почти новая\",\"questionsCount\":2,\"commentsAllow\":true,"
                + "\"params\":[{\"name\":\"Состояние\",\"value\":\"б/у\"}],"
                + "\"communication\":{\"phones\":[{\"value\":\"+79140000000\"}],\"messaging\":[]}" + extra + "}}";
    }

    /**
     * Seller of type public, with the filter path, urn and display data that the seller block and
     * the seller's profile screen read. It starts with a comma so it can be passed as ad's extra.
     */
    private static final String PUBLIC_SELLER = ",\"seller\":{\"type\":\"public\",\"filter\":\"/s/ivan\",\"urn\":\"ivan\","
            + "\"data\":{\"name\":\"Иван\",\"subscribersCountText\":\"3 подписчика\"}}";

    /**
     * The ad id travels in the ads_id extra. setup() returns only after the screen is resumed, but
     * its content still arrives later.
     */
    private static MarketDetailsActivity open(String id) {
        return Robolectric.buildActivity(MarketDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MarketDetailsActivity.class).putExtra("ads_id", id)).setup().get();
    }

    /**
     * Registers an account of the app's type holding an auth token of the type the controllers ask
     * for, so screens opened afterwards count as signed in. It has no password and no user data.
     */
    private static void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", SakhApp.ACCOUNT_TYPE);
        manager.addAccountExplicitly(account, null, null);
        manager.setAuthToken(account, BaseController.AUTH_TOKEN_TYPE, "t0k3n");
    }

    /**
     * The owner and visitor actions live in the toolbar's menu, so their visibility is read from
     * there.
     */
    private static Menu menu(MarketDetailsActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Checks the ad, its seller block and the similar ads list, and that a visitor's menu offers
     * reporting but not editing.
     */
    @Test
    public void detailsShowTheAdItsSellerAndSimilarAds() throws Exception {
        serveLegacy("/market/ad/5", ad("5", PUBLIC_SELLER));
        serveLegacy("/market/similarAds/5", "{\"error\":false,\"content\":{\"count\":1,\"ads\":[{\"id\":\"6\",\"title\":\"Весла\",\"price\":\"500\"}]}}");

        MarketDetailsActivity activity = open("5");

        // The similar ads come from a second request, so the test waits for one of them to be sure
        // both answers have been shown.
        assertTrue(waitUntil(() -> screenText(activity).contains("Весла")));
        String text = screenText(activity);
        // The price is shown with the rouble sign after it. The questions heading carries
        // questionsCount from the ad, here 2.
        for (String shown : new String[]{"Лодка надувная", "9000 ₽", "Почти новая", "Состояние", "б/у", "Иван",
                "3 подписчика", "Вопросы и ответы (2)"})
            assertTrue(shown, text.contains(shown));
        assertTrue(requests().contains(LEGACY + "/market/ad/5"));
        // The similar ads use a page of 20 starting at offset 0, unlike the ad lists, which ask
        // for 31.
        assertTrue(requests().contains(LEGACY + "/market/similarAds/5?offset=0&limit=20"));
        assertTrue(menu(activity).findItem(R.id.report_violation).isVisible());
        assertFalse(menu(activity).findItem(R.id.edit).isVisible());
    }

    /**
     * The heart sends a bookmark request only when signed in, and its icon follows the status
     * field of the server's answer, not the tap itself.
     */
    @Test
    public void favouriteNeedsAnAccountAndFollowsTheServersStatus() throws Exception {
        serveLegacy("/market/ad/51", ad("51", ""));
        MarketDetailsActivity activity = open("51");
        assertTrue(waitUntil(() -> screenText(activity).contains("Лодка надувная")));
        ImageView heart = activity.findViewById(R.id.add_to_favorite_button);
        heart.performClick();
        settle(200);
        // Without an account, the tap sends no bookmark request at all.
        assertFalse(requests().contains(LEGACY + "/market/bookmark/51"));

        signIn();
        // The screen is opened again after signing in, because the first screen was built without
        // an account.
        MarketDetailsActivity signedIn = open("51");
        ImageView shownHeart = signedIn.findViewById(R.id.add_to_favorite_button);
        assertTrue(waitUntil(() -> screenText(signedIn).contains("Лодка надувная")));
        // The answer is registered only after the screen has loaded, and the second registration
        // for the same path gives a later tap a different answer. An answer of added turns the
        // heart on.
        serveLegacy("/market/bookmark/51", "{\"error\":false,\"content\":{\"status\":\"added\"}}");
        shownHeart.performClick();
        assertTrue(waitUntil(() -> shadowOf(shownHeart.getDrawable()).getCreatedFromResId() == R.drawable.favorite_hart_enable));
        // An answer of removed turns the heart grey again.
        serveLegacy("/market/bookmark/51", "{\"error\":false,\"content\":{\"status\":\"removed\"}}");
        shownHeart.performClick();
        assertTrue(waitUntil(() -> shadowOf(shownHeart.getDrawable()).getCreatedFromResId() == R.drawable.favorite_hart_disabled_gray));
    }

    /**
     * The seller's type decides the target: public opens the seller profile, business opens the
     * business profile, and hidden removes the seller block but keeps the link to the seller's
     * other ads.
     */
    @Test
    public void questionsAndSellerOpenTheirScreens() throws Exception {
        serveLegacy("/market/ad/52", ad("52", PUBLIC_SELLER));
        serveLegacy("/market/ad/53", ad("53", ",\"seller\":{\"type\":\"business\",\"filter\":\"/s/romashka\",\"urn\":\"romashka\",\"data\":{\"name\":\"Ромашка\"}}"));
        serveLegacy("/market/ad/54", ad("54", ",\"seller\":{\"type\":\"hidden\",\"filter\":\"/u/17\"}"));
        MarketDetailsActivity activity = open("52");
        assertTrue(waitUntil(() -> screenText(activity).contains("Иван")));

        activity.findViewById(R.id.questions_layout).performClick();
        Intent questions = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketQuestionsListActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals("52", questions.getStringExtra("ads_id"));
        // The default given is true, so reading false shows the screen passed can_answer as false
        // for a visitor.
        assertFalse(questions.getBooleanExtra("can_answer", true));
        activity.findViewById(R.id.seller_info).performClick();
        Intent seller = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketSellerProfileActivity.class.getName(), seller.getComponent().getClassName());
        // A public seller's filter path is passed as the seller URL.
        assertEquals("/s/ivan", seller.getStringExtra("args_market_seller_url"));

        MarketDetailsActivity business = open("53");
        assertTrue(waitUntil(() -> screenText(business).contains("Ромашка")));
        business.findViewById(R.id.seller_info).performClick();
        Intent profile = shadowOf(business).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // A business seller's urn becomes the profile id, and its filter is passed alongside.
        assertEquals("romashka", profile.getStringExtra("profile_id"));
        assertEquals("/s/romashka", profile.getStringExtra("filter"));

        MarketDetailsActivity hidden = open("54");
        assertTrue(waitUntil(() -> screenText(hidden).contains("Лодка надувная")));
        assertEquals(View.GONE, hidden.findViewById(R.id.seller_info).getVisibility());
        hidden.findViewById(R.id.all_seller_ads_layout).performClick();
        // For a hidden seller, its filter path is used as the list address of all its ads.
        assertEquals("/u/17", shadowOf(hidden).getNextStartedActivity().getStringExtra("market_list_url"));
    }

    @Test
    public void ownerMenuFollowsTheStatusAndDeletingClosesTheScreen() throws Exception {
        signIn();
        serveLegacy("/market/ad/55", ad("55", ",\"isEditable\":true,\"isSeller\":true,\"status\":4"));
        serveLegacy("/market/delete/55", "{\"error\":false,\"content\":{\"id\":55}}");
        MarketDetailsActivity activity = open("55");
        assertTrue(waitUntil(() -> screenText(activity).contains("Лодка надувная")));
        // The owner's items change only after the ad arrives, so their visibility is waited for
        // and not read at once.
        assertTrue(waitUntil(() -> menu(activity).findItem(R.id.payment).isVisible()));
        assertFalse(menu(activity).findItem(R.id.promote).isVisible());
        assertFalse(menu(activity).findItem(R.id.report_violation).isVisible());

        shadowOf(activity).clickMenuItem(R.id.payment);
        Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MarketPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The payment form address is the portal URL, the legacy prefix and formPay with the ad id
        // as the id parameter.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formPay?id=55", payment.getStringExtra("form_url"));
        // Delete first shows a confirmation dialog, and the request is sent only once its positive
        // button is pressed.
        shadowOf(activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The screen finishes once the delete answer arrives, which is why finishing is waited
        // for.
        assertTrue(waitUntil(activity::isFinishing));
        assertTrue(requests().contains(LEGACY + "/market/delete/55"));
    }

    @Test
    public void activeOwnAdCanBePromotedAndSwitchedOff() throws Exception {
        signIn();
        serveLegacy("/market/ad/56", ad("56", ",\"isEditable\":true,\"isSeller\":true,\"isEnabled\":true"));
        serveLegacy("/market/off/56", "{\"error\":true,\"error_text\":\"Нельзя выключить\"}");
        MarketDetailsActivity activity = open("56");
        // Promotion depends on the ad being enabled, so its visibility shows that the enabled flag
        // was read.
        assertTrue(waitUntil(() -> menu(activity).findItem(R.id.promote).isVisible()));
        assertEquals("Выключить объявление", menu(activity).findItem(R.id.enable_disable).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.promote);
        Intent promote = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentStepsActivity.class.getName(), promote.getComponent().getClassName());
        // Promotion opens the payment steps screen with the ad's market payment path, and no
        // portal URL in front.
        assertEquals("/payment/form/market/ad/56", promote.getStringExtra("payment_url"));
        shadowOf(activity).clickMenuItem(R.id.enable_disable);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(waitUntil(() -> requests().contains(LEGACY + "/market/off/56")));
        // The switch-off answer is an error. The pause lets that answer be handled before the
        // check that the screen is still open.
        settle(200);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void adultAdAsksForTheAgeAndRefusingCloses() throws Exception {
        serveLegacy("/market/ad/57", ad("57", ",\"adult\":true"));
        MarketDetailsActivity activity = open("57");
        // An ad marked adult shows the age question and hides the ad's title until the question is
        // answered.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.no_adult).isShown()));
        assertFalse(activity.findViewById(R.id.details_title).isShown());

        activity.findViewById(R.id.no_adult).performClick();

        // Refusing closes the screen at once, with no further request.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorAnswerAndMissingContentShowTheErrorScreen() throws Exception {
        serveLegacy("/market/ad/58", "{\"error\":true,\"error_text\":\"Объявление удалено\"}");
        serveLegacy("/market/ad/59", "{\"error\":false}");

        MarketDetailsActivity removed = open("58");
        // An error answer shows the server's own error_text.
        assertTrue(waitUntil(() -> screenText(removed).contains("Объявление удалено")));
        MarketDetailsActivity empty = open("59");
        // An answer with no error but with no content shows the generic failure message.
        assertTrue(waitUntil(() -> screenText(empty).contains("Не удалось получить данные. Повторите запрос позже.")));
        // Neither case leaves the screen for another activity.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }
}
