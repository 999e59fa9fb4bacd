/*
 * Robolectric tests of the job screens when an account with a full-access token is present. Each
 * test hands serve JSON for the paths a screen requests, builds an activity, waits for its text or
 * state, then checks what it shows, which activity it starts and which requests it sent. signIn
 * runs before every test, so each screen finds the account and its token. openJob opens the job
 * section through the main activity's drawer. find and collect walk the view tree depth first to
 * locate or gather TextView text.
 */
package sakh.com.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mivario.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import sakh.com.job.addform.AddJobFormActivity;
import sakh.com.job.addform.AddJobFormFragment;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.pages.feedback.invitations.JobInvitationListActivity;
import sakh.com.job.main.pages.feedback.responses.JobResponseListActivity;
import sakh.com.job.main.pages.feedback.subscriptions.JobSubscriptionListActivity;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.job.notifications.NotificationDetailsDialogFragment;
import sakh.com.job.profile.JobProfileActivity;
import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.search.SearchFilter;
import sakh.com.testing.ScreenTest;

/** The job screens that need a signed-in portal account. */
public class JobAccountTest extends ScreenTest {

    /**
     * Feedback answer with two entries in each of its three sections: invitations, responses and
     * subscriptions. The feedback test expects rows built from the first invitation (company, then
     * position) and the first response (position).
     */
    private static final String FEEDBACK = "{\"error\":false,\"response\":{"
            + "\"employerInvitation\":[{\"invitationId\":1,\"position\":\"Бухгалтер\",\"company\":\"Рыбхоз\"},"
            + "{\"invitationId\":2,\"position\":\"Кассир\",\"company\":\"Магазин\"}],"
            + "\"candidateResponse\":[{\"responseId\":3,\"position\":\"Водитель\",\"company\":\"Автобаза\"},"
            + "{\"responseId\":4,\"position\":\"Грузчик\",\"company\":\"Склад\"}],"
            + "\"subscriptionList\":[{\"id\":7,\"name\":\"Вакансии: повар\",\"type\":\"subscription\"},"
            + "{\"id\":8,\"name\":\"Вакансии: сварщик\",\"type\":\"subscription\"}]}}";

    /**
     * Runs before each test, so every screen starts with the account already stored in
     * AccountManager.
     */
    @Before
    public void signIn() {
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ivanov", "com.mivario.account");
        manager.addAccountExplicitly(account, null, null);
        // The token stored here is the value the profile and add-resume tests later expect to find
        // in the WebView cookies as token=...
        manager.setAuthToken(account, "com.mivario.account.TOKEN_FULL_ACCESS", "t0k3n");
    }

    /**
     * Builds the main activity through its full lifecycle and selects the job item as a drawer tap
     * would. It then settles for 200 before returning, so callers start from a job screen that has
     * begun its loads.
     */
    private static MainActivity openJob() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.job, 0);
        settle(200);
        return activity;
    }

    /** Clicks the view showing the text and returns the activity it started. */
    private static Intent clickText(Activity activity, String text) {
        // find returns null when no TextView shows the text, so a missing label fails here with a
        // NullPointerException rather than with an assertion.
        View view = find(activity.getWindow().getDecorView(), text);
        view.performClick();
        // getNextStartedActivity removes the intent it returns, so each click in a row of clicks
        // reads its own intent. It returns null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search in child order, and the first match wins. contentEquals compares the
     * whole text, so a label that only contains the string is not matched.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void signedInJobShowsMyResumes() throws Exception {
        serve("/rabota/100/resume/mine", "{\"error\":false,\"response\":[{\"resumeId\":\"12\",\"title\":\"Инженер-механик\","
                + "\"shows\":40,\"totalInvitedCount\":2,\"newInvitedCount\":1}]}");

        MainActivity activity = openJob();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three tabs mark the signed-in layout. JobRulesTest covers the error case, where the tab
        // strip is hidden and one page remains.
        assertTrue(waitUntil(() -> tabs.getTabCount() == 3));
        // Index 1 is the middle of the three tabs. Its list is expected to show the resume title
        // and the newInvitedCount of 1 as "+1".
        tabs.getTabAt(1).select();

        assertTrue(waitUntil(() -> screenText(activity).contains("Инженер-механик")));
        assertTrue(screenText(activity).contains("+1"));
    }

    @Test
    public void feedbackTabShowsSectionsAndOpensTheirLists() throws Exception {
        serve("/rabota/100/main/responses", FEEDBACK);
        MainActivity activity = openJob();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertTrue(waitUntil(() -> tabs.getTabCount() == 3));
        tabs.getTabAt(2).select();
        // Response rows read "Отклик на должность" plus the position. Invitation rows read the
        // company, "приглашает вас на должность", then the position, as in FEEDBACK's first
        // entries.
        assertTrue(waitUntil(() -> screenText(activity).contains("Отклик на должность Водитель")));
        assertTrue(screenText(activity).contains("Рыбхоз приглашает вас на должность Бухгалтер"));

        // Each "Все ..." label opens its own list activity. clickText consumes the started intent
        // after each click, so the three checks stay paired with their clicks.
        assertEquals(JobResponseListActivity.class.getName(), clickText(activity, "Все отклики").getComponent().getClassName());
        assertEquals(JobInvitationListActivity.class.getName(), clickText(activity, "Все приглашения").getComponent().getClassName());
        assertEquals(JobSubscriptionListActivity.class.getName(), clickText(activity, "Все подписки").getComponent().getClassName());
    }

    @Test
    public void responsesListShowsTheServersResponses() throws Exception {
        serve("/rabota/100/response/list", "{\"error\":false,\"response\":{\"candidateResponseCount\":1,"
                + "\"candidateResponseList\":[{\"responseId\":3,\"position\":\"Водитель\",\"company\":\"Автобаза\"}]}}");

        // Each list activity is built from an empty Intent and fetches its own list path, so only
        // that path's answer is registered.
        Activity activity = Robolectric.buildActivity(JobResponseListActivity.class, new Intent()).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("Автобаза")));
    }

    @Test
    public void invitationsListShowsTheServersInvitations() throws Exception {
        serve("/rabota/100/invitation/list", "{\"error\":false,\"response\":{\"invitationCount\":1,"
                + "\"invitationList\":[{\"invitationId\":1,\"position\":\"Бухгалтер\",\"company\":\"Рыбхоз\"}]}}");

        Activity activity = Robolectric.buildActivity(JobInvitationListActivity.class, new Intent()).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("Рыбхоз")));
    }

    @Test
    public void subscriptionsListShowsTheServersSubscriptions() throws Exception {
        serve("/rabota/100/subscription/list", "{\"error\":false,\"response\":{\"subscriptionCount\":1,"
                + "\"subscriptionList\":[{\"id\":7,\"name\":\"Вакансии: повар\",\"type\":\"subscription\"}]}}");

        Activity activity = Robolectric.buildActivity(JobSubscriptionListActivity.class, new Intent()).setup().get();

        assertTrue(waitUntil(() -> screenText(activity).contains("Вакансии: повар")));
    }

    @Test
    public void profileOpensTheOfficeInAWebViewWithTheAccountsCookies() throws Exception {
        MainActivity main = openJob();
        // clickMenuItem fires the options item as a toolbar tap would. The intent it records is
        // then reused to build the profile activity.
        shadowOf(main).clickMenuItem(R.id.profile);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(JobProfileActivity.class.getName(), intent.getComponent().getClassName());

        Activity profile = Robolectric.buildActivity(JobProfileActivity.class, intent).setup().get();

        WebView webView = profile.findViewById(R.id.webView);
        assertEquals(JobProfileActivity.JOB_PROFILE_BASE_URL, shadowOf(webView).getLastLoadedUrl());
        // The cookie on the profile base URL must carry the token from signIn, which shows that
        // the account token reaches the WebView.
        assertTrue(CookieManager.getInstance().getCookie(JobProfileActivity.JOB_PROFILE_BASE_URL).contains("token=t0k3n"));
    }

    @Test
    public void addResumeFormLoadsAndTheCreatedResumeOpensAsMine() throws Exception {
        MainActivity main = openJob();
        shadowOf(main).clickMenuItem(R.id.add_resume);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddJobFormActivity.class.getName(), intent.getComponent().getClassName());

        FragmentActivity form = Robolectric.buildActivity(AddJobFormActivity.class, intent).setup().get();
        WebView webView = form.findViewById(R.id.webView);
        // The form page is API_URL plus the resume add path, and the cookie on API_URL must carry
        // the same token.
        assertEquals(BaseController.API_URL + "/rabota/100/resume/add", shadowOf(webView).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(BaseController.API_URL).contains("token=t0k3n"));
        ((AddJobFormFragment) form.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onResumeCreated("77");
        assertTrue(form.isFinishing());

        // receiveResult passes the form's result code and intent back to the main activity. Main
        // must then open JobDetailsActivity for 77 as the user's own resume. IS_VACANCY is read
        // with a default of true, so a missing extra fails the check.
        shadowOf(main).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals("77", details.getStringExtra(JobDetailsActivity.DETAILS_ID));
        assertTrue(details.getBooleanExtra(JobDetailsActivity.IS_MY, false));
        assertFalse(details.getBooleanExtra(JobDetailsActivity.IS_VACANCY, true));
    }

    @Test
    public void subscribingToSearchResultsSendsTheirFiltersAndHidesTheOffer() throws Exception {
        // The served path carries the one filter as position=povar, followed by period=all. The
        // screen must build exactly this URL from the parcelled filter.
        serve("/rabota/100/vacancy/list/?position=povar&period=all", "{\"error\":false,\"response\":{\"vacancyCount\":1,"
                + "\"canSubscribe\":true,\"vacancyFilters\":[{\"title\":\"Повар\",\"filter\":\"position\",\"value\":\"povar\"}],"
                + "\"vacancyList\":[{\"vacancyId\":\"5\",\"position\":\"Повар\"}]}}");
        serve("/rabota/100/subscription/add", "{\"error\":false,\"response\":\"ok\"}");
        ArrayList<SearchFilter> filters = new ArrayList<>();
        filters.add(new SearchFilter("Повар", "position", "povar"));
        // The intent carries the single filter parcelled, the flag that marks it as parcelled, and
        // the type "vacancy". That type must later appear as type=vacancy in the subscription
        // request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobSearchResultActivity.class)
                .putParcelableArrayListExtra("filters", filters).putExtra("HAS_PARCELABLE_FILTERS", true).putExtra("vacancy", "vacancy");
        Activity activity = Robolectric.buildActivity(JobSearchResultActivity.class, intent).setup().get();
        View subscribe = activity.findViewById(R.id.subscribe_layout);
        // The subscribe row becomes visible only after loading, so the test waits for it. This
        // answer has canSubscribe set to true.
        assertTrue(waitUntil(() -> subscribe.getVisibility() == View.VISIBLE));

        subscribe.performClick();

        assertTrue(waitUntil(() -> subscribe.getVisibility() == View.GONE));
        // Recorded requests read as method, path, a space, then the form body. The subscribe POST
        // must carry both the type and the filter's field and value.
        assertTrue(requests().stream().anyMatch(r -> r.startsWith("POST /rabota/100/subscription/add ")
                && r.contains("type=vacancy") && r.contains("position=povar")));
        assertEquals("Вы подписались", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingASubscriptionCancelsItOnTheServerAndDropsItsRow() throws Exception {
        serve("/rabota/100/subscription/list", "{\"error\":false,\"response\":{\"subscriptionCount\":1,"
                + "\"subscriptionList\":[{\"id\":7,\"name\":\"Вакансии: повар\",\"type\":\"subscription\"}]}}");
        serve("/rabota/100/subscription/cancel", "{\"error\":false,\"response\":\"ok\"}");
        Activity activity = Robolectric.buildActivity(JobSubscriptionListActivity.class, new Intent()).setup().get();
        assertTrue(waitUntil(() -> screenText(activity).contains("Вакансии: повар")));

        // findViewById returns the first question_menu in the tree, which with a single row is
        // that row's menu button.
        activity.findViewById(R.id.question_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is invoked directly with the delete item, as a tap on it would. The
        // row must then vanish, and a cancel POST with id=7 must be sent.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));

        assertTrue(waitUntil(() -> !screenText(activity).contains("Вакансии: повар")));
        assertTrue(requests().contains("POST /rabota/100/subscription/cancel id=7"));
    }

    @Test
    public void rejectingAnInvitationAsksFirstThenSendsIt() throws Exception {
        serve("/rabota/100/invitation/view?id=1", "{\"error\":false,\"response\":{\"invitationId\":1,\"status\":1,"
                + "\"invitationTitle\":\"Рыбхоз приглашает: Бухгалтер\",\"vacancyId\":\"5\"}}");
        serve("/rabota/100/invitation/reject", "{\"error\":false,\"response\":\"ok\"}");
        FragmentActivity activity = Robolectric.buildActivity(JobInvitationListActivity.class, new Intent()).setup().get();
        // newInstance receives invitation id 1 and the kind "invitation", so the dialog is
        // expected to load invitation/view?id=1.
        NotificationDetailsDialogFragment dialog = NotificationDetailsDialogFragment.newInstance(1, "invitation");
        dialog.show(activity.getSupportFragmentManager(), "details");
        assertTrue(waitUntil(() -> dialog.getView() != null && screenText(dialog.getDialog().getWindow().getDecorView())
                .contains("Рыбхоз приглашает: Бухгалтер")));
        // As on a device, the dialog is at least the platform's dialog width, and its rows have room.
        View reject = dialog.getView().findViewById(R.id.reject_layout);
        assertTrue(waitUntil(() -> reject.getWidth() > activity.getWindow().getDecorView().getWidth() / 2 && reject.getHeight() > 0));

        // The first click only asks for confirmation. The rejection is sent after ok_btn in the
        // same dialog view is pressed.
        reject.performClick();
        assertTrue(screenText(dialog.getDialog().getWindow().getDecorView()).contains("Вы уверены, что хотите отказаться?"));
        dialog.getView().findViewById(R.id.ok_btn).performClick();

        assertTrue(waitUntil(() -> "Отказ отправлен".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(requests().contains("POST /rabota/100/invitation/reject id=1"));
        // Once the toast appears, the reject row is expected to be hidden.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.reject_layout).getVisibility());
    }

    @Test
    public void aVacancyOffersNoEditAndMyResumesFromItNoProfile() throws Exception {
        // canSendResponse together with noProperResume and responseError describes a vacancy for
        // which the user has no fitting resume.
        serve("/rabota/100/vacancy/view?id=5", "{\"error\":false,\"response\":{\"vacancyId\":\"5\",\"position\":\"Повар\","
                + "\"canSendResponse\":true,\"noProperResume\":true,\"responseError\":\"Нет подходящего резюме\"}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailsActivity.class)
                .putExtra(JobDetailsActivity.DETAILS_ID, "5").putExtra(JobDetailsActivity.IS_VACANCY, true);
        Activity details = Robolectric.buildActivity(JobDetailsActivity.class, intent).setup().get();
        assertTrue(waitUntil(() -> screenText(details).contains("Повар")));
        // A vacancy opened by id is not the user's own, so its edit item must be hidden.
        assertFalse(shadowOf(details).getOptionsMenu().findItem(R.id.edit).isVisible());

        // accept_btn raises an AlertDialog and its positive button is pressed. settle then lets
        // the screen update before the profile item is checked.
        details.findViewById(R.id.accept_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);

        assertFalse(shadowOf(details).getOptionsMenu().findItem(R.id.profile).isVisible());
    }

    /**
     * Joins the text of every TextView, visible or not, in depth-first order with one per line.
     * contains checks can therefore match text in hidden views.
     */
    private static String screenText(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof android.widget.TextView)
            text.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
    }
}
