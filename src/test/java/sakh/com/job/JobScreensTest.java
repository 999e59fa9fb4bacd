/*
 * Drives the job section under Robolectric, for a visitor with no account. Each test opens the job
 * main page from the navigation drawer with MAIN_PAGE as the answer, then clicks an entry found by
 * its visible text. It checks the Intent that the click started, builds the activity that Intent
 * names, and waits for the next served answer to appear on that screen. openJobMain, click and
 * start form this chain: click finds its target through withText, and start resolves the class
 * through classOf. Each later screen's answer is registered with serve before the clicks, so it is
 * in place when that screen is set up.
 */
package sakh.com.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import sakh.com.job.company.CompanyVacancyListActivity;
import sakh.com.job.company.JobCompanyDetailsActivity;
import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.pages.main.search.JobSearchFormActivity;
import sakh.com.job.main.pages.main.search.JobSearchFormFragment;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.job.notifications.JobAllNotificationsActivity;
import sakh.com.job.vacancy.express.ExpressVacancyListActivity;
import sakh.com.job.vacancy.individual.IndividualVacancyDetailsActivity;
import sakh.com.job.vacancy.individual.IndividualVacancyListActivity;
import sakh.com.main.BaseController;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

/**
 * The job screens a visitor without an account reaches from the job section's main page, on a
 * screen tall enough to show all of that page.
 */
@Config(qualifiers = "w411dp-h2000dp-xhdpi")
public class JobScreensTest extends ScreenTest {

    /**
     * Holds one entry in each list of the page: a notification, company 9 with vacancyCount 21,
     * express vacancy 21, category 3, vacancy 5 and board entry 31. The tests click these entries
     * and check that the ids 5, 9 and 31 reach the Intents they start.
     */
    private static final String MAIN_PAGE = "{\"error\":false,\"response\":{"
            + "\"notificationList\":[{\"type\":\"invitation\",\"invitationId\":1,\"invitationTitle\":\"Приглашение: Бухгалтер\"}],"
            + "\"companyList\":[{\"id\":\"9\",\"logoUrl\":\"\",\"vacancyCount\":21}],"
            + "\"expressVacancies\":[{\"id\":\"21\",\"position\":\"Сварщик срочно\",\"companyName\":\"Верфь\"}],"
            + "\"categories\":{\"filterName\":\"category\",\"list\":[{\"id\":3,\"name\":\"Торговля\"}]},"
            + "\"vacancyList\":[{\"vacancyId\":\"5\",\"position\":\"Повар\",\"companyName\":\"Столовая\"}],"
            + "\"boardList\":[{\"id\":31,\"position\":\"Няня\",\"city\":\"Корсаков\"}]}}";

    /**
     * Serves MAIN_PAGE, builds the main activity and triggers the drawer's job item. It returns
     * only after the vacancy 'Повар' from vacancyList is on screen, so callers can click any entry
     * of the loaded page; if that text never shows, the assertion fails the calling test.
     */
    private static MainActivity openJobMain() throws Exception {
        serve("/rabota/100/main/index", MAIN_PAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.job, 0);
        assertTrue(waitUntil(() -> screenText(activity).contains("Повар")));
        return activity;
    }

    /**
     * Walks the view tree depth first and adds every TextView whose text equals the given text
     * exactly. It fills and returns the same list, in layout order, so click's nth argument counts
     * in that order. contentEquals compares characters, so styled text also matches.
     */
    private static List<TextView> withText(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                withText(((ViewGroup) view).getChildAt(i), text, found);
        return found;
    }

    /** Clicks the nth view showing the text, or the nearest parent that listens, and returns what it started. */
    private static Intent click(Activity activity, String text, int nth) {
        // get(nth) throws IndexOutOfBoundsException when fewer than nth + 1 views show the text,
        // which fails the test.
        View view = withText(activity.getWindow().getDecorView(), text, new ArrayList<>()).get(nth);
        // A TextView inside a row may have no listener of its own, so the loop climbs to the
        // nearest parent that has one. With no listener anywhere above, the climb reaches the
        // decor view, whose parent is not a View, and the cast throws.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        // Robolectric records each activity start made from this activity; this takes the oldest
        // one not yet read, or null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the named activity with the Intent as its own and takes it through setup. It then
     * gives pending work a short settle before returning, so the first request has a chance to
     * start.
     */
    private static Activity start(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle(50);
        return activity;
    }

    /**
     * Loads the class named by the Intent's explicit component. A class that cannot be found
     * becomes an AssertionError, so callers need not declare ClassNotFoundException.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mainPageShowsTheServersSections() throws Exception {
        MainActivity activity = openJobMain();

        String text = screenText(activity);
        // Passing shown as the message makes a failure name the missing text; '21' comes from the
        // company's vacancyCount.
        for (String shown : new String[]{"Приглашение: Бухгалтер", "Вакансии компаний", "21", "вакансия", "Срочные вакансии",
                "Сварщик срочно", "Популярное", "Торговля", "Последние вакансии", "Частные объявления", "Няня"})
            assertTrue(shown, text.contains(shown));
        assertEquals("Работа", activity.getTitle().toString());
    }

    @Test
    public void vacancyRowOpensItsDetails() throws Exception {
        // The details screen for id 5 is served first, since the row click below starts that
        // screen.
        serve("/rabota/100/vacancy/view?id=5", "{\"error\":false,\"response\":{\"vacancyId\":\"5\",\"position\":\"Повар\","
                + "\"companyName\":\"Столовая\",\"description\":\"Готовить обеды\",\"cityName\":\"Корсаков\"}}");
        Intent intent = click(openJobMain(), "Повар", 0);
        // The vacancy id travels as a String extra, '5', copied from vacancyId.
        assertEquals("5", intent.getStringExtra(JobDetailsActivity.DETAILS_ID));

        Activity details = start(intent);

        assertTrue(waitUntil(() -> screenText(details).contains("Готовить обеды")));
        assertEquals("Вакансия", details.getTitle().toString());
    }

    @Test
    public void expressVacanciesShowAllOpensTheirList() throws Exception {
        serve("/rabota/100/vacancy/express", "{\"error\":false,\"response\":{\"expressVacancyCount\":1,"
                + "\"expressVacancyList\":[{\"id\":\"22\",\"position\":\"Монтажник\",\"companyName\":\"Энерго\"}]}}");
        // Index 0 is the first 'Смотреть все' in layout order; the class assertion checks that it
        // belongs to the express section.
        Intent intent = click(openJobMain(), "Смотреть все", 0);
        assertEquals(ExpressVacancyListActivity.class.getName(), intent.getComponent().getClassName());

        Activity list = start(intent);

        assertTrue(waitUntil(() -> screenText(list).contains("Монтажник")));
    }

    @Test
    public void companyCardOpensTheCompanyAndItsVacancies() throws Exception {
        serve("/rabota/100/company/view?id=9", "{\"error\":false,\"response\":{\"id\":9,\"name\":\"Рыбхоз\","
                + "\"description\":\"Ловим рыбу\",\"specialties\":[\"Рыба\",\"Икра\"]}}");
        serve("/rabota/100/company/vacancies?id=9", "{\"error\":false,\"response\":{\"vacancyCount\":1,"
                + "\"vacancyList\":[{\"vacancyId\":\"6\",\"position\":\"Рыбак\",\"companyName\":\"Рыбхоз\"}]}}");
        // The company card is found by its vacancy count '21', and its id travels as the String
        // '9' under the key company_id.
        Intent intent = click(openJobMain(), "21", 0);
        assertEquals(JobCompanyDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9", intent.getStringExtra("company_id"));

        Activity company = start(intent);
        assertTrue(waitUntil(() -> screenText(company).contains("Ловим рыбу")));
        // The specialties array ['Рыба', 'Икра'] must appear joined by a comma and a space.
        assertTrue(screenText(company).contains("Рыба, Икра"));
        // The vacancy block is clicked by its id, and the next start is read from the company
        // activity, which made it.
        company.findViewById(R.id.company_vac_layout).performClick();
        Intent vacancies = shadowOf(company).getNextStartedActivity();
        assertEquals(CompanyVacancyListActivity.class.getName(), vacancies.getComponent().getClassName());

        Activity list = start(vacancies);
        assertTrue(waitUntil(() -> screenText(list).contains("Рыбак")));
    }

    @Test
    public void privateVacancyOpensItsDetailsAndShowAllItsList() throws Exception {
        serve("/rabota/100/board/view?id=31", "{\"error\":false,\"response\":{\"id\":\"31\",\"position\":\"Няня\","
                + "\"description\":\"Присмотр за ребёнком\"}}");
        serve("/rabota/100/board/list", "{\"error\":false,\"response\":{\"boardCount\":1,"
                + "\"boardList\":[{\"id\":32,\"position\":\"Сиделка\",\"city\":\"Холмск\"}]}}");
        MainActivity main = openJobMain();
        Intent intent = click(main, "Няня", 0);
        // Unlike vacancy and company ids, the board id arrives as an int; the default of -1 makes
        // a missing extra fail the comparison with 31.
        assertEquals(31, intent.getIntExtra(IndividualVacancyDetailsActivity.INDIVIDUAL_ID, -1));

        Activity details = start(intent);
        assertTrue(waitUntil(() -> screenText(details).contains("Присмотр за ребёнком")));
        // The details show the id with a number sign, as '№ 31'.
        assertTrue(screenText(details).contains("№ 31"));

        // Index 2 is the third 'Смотреть все' on the main page, counted in layout order. The main
        // activity built earlier still holds its views, so it can be clicked again after details
        // was started.
        Intent all = click(main, "Смотреть все", 2);
        assertEquals(IndividualVacancyListActivity.class.getName(), all.getComponent().getClassName());
        Activity list = start(all);
        assertTrue(waitUntil(() -> screenText(list).contains("Сиделка")));
        // The recorded request shows that the board list asks for period=all.
        assertTrue(requests().contains("GET /rabota/100/board/list?period=all"));
    }

    @Test
    public void popularCategoryOpensTheVacancySearchFilteredByIt() throws Exception {
        // Category 3 ('Торговля') from MAIN_PAGE leads to a vacancy search filtered by category=3
        // and period=all.
        serve("/rabota/100/vacancy/list/?category=3&period=all", "{\"error\":false,\"response\":{\"vacancyCount\":1,"
                + "\"vacancyList\":[{\"vacancyId\":\"7\",\"position\":\"Продавец\"}],"
                + "\"vacancyFilters\":[{\"title\":\"Торговля\",\"filter\":\"category\",\"value\":\"3\"}]}}");
        Intent intent = click(openJobMain(), "Торговля", 0);
        assertEquals(JobSearchResultActivity.class.getName(), intent.getComponent().getClassName());

        Activity results = start(intent);

        assertTrue(waitUntil(() -> screenText(results).contains("Продавец")));
        // A count of 1 must be shown as '1 объявление'.
        assertTrue(screenText(results).contains("1 объявление"));
        assertEquals("Вакансии", results.getTitle().toString());
    }

    @Test
    public void searchFormLoadsInTheWebViewAndItsFiltersOpenTheResumeResults() throws Exception {
        serve("/rabota/100/resume/list/?position=Механик&period=all", "{\"error\":false,\"response\":{\"resumeCount\":1,"
                + "\"resumeList\":[{\"resumeId\":\"40\",\"title\":\"Механик по ремонту\"}],"
                + "\"resumeFilters\":[{\"title\":\"Механик\",\"filter\":\"position\",\"value\":\"Механик\"}]}}");
        serve("/rabota/100/resume/view?id=40", "{\"error\":false,\"response\":{\"resumeId\":\"40\",\"title\":\"Механик по ремонту\","
                + "\"formattedDates\":\"<b>вчера</b>\",\"about\":\"Чиню моторы\"}}");
        MainActivity main = openJobMain();
        main.findViewById(R.id.search_view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(JobSearchFormActivity.class.getName(), intent.getComponent().getClassName());

        FragmentActivity form = (FragmentActivity) start(intent);
        WebView webView = form.findViewById(R.id.webView);
        // The form is a web page loaded from API_URL plus the form path, not built from a served
        // JSON answer.
        assertEquals(BaseController.API_URL + "/rabota/100/form/index", shadowOf(webView).getLastLoadedUrl());
        // The cookie store must carry the app's guid for API_URL.
        assertTrue(CookieManager.getInstance().getCookie(BaseController.API_URL).contains("guid=" + BaseController.getGuid()));
        JobSearchFormFragment fragment = (JobSearchFormFragment) form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // onFilters is fed the JSON directly. Its type 'resume' must lead to resume results, not
        // vacancies, and the form finishes once it has started them.
        fragment.onFilters("{\"type\":\"resume\",\"filters\":[{\"title\":\"Механик\",\"filter\":\"position\",\"value\":\"Механик\"}]}");
        assertTrue(form.isFinishing());

        // The results start is read from the form activity, because the form started it.
        Activity results = start(shadowOf(form).getNextStartedActivity());
        assertTrue(waitUntil(() -> screenText(results).contains("Механик по ремонту")));
        assertEquals("Резюме", results.getTitle().toString());
        // The result row opens resume 40; its formattedDates holds HTML, and only the about text
        // and title are checked.
        Intent resume = click(results, "Механик по ремонту", 0);
        Activity details = start(resume);
        assertTrue(waitUntil(() -> screenText(details).contains("Чиню моторы")));
        assertEquals("Резюме", details.getTitle().toString());
    }

    @Test
    public void notificationsShowAllOpensTheListAndItsDetails() throws Exception {
        serve("/rabota/100/notification/list", "{\"error\":false,\"response\":{\"chronologicalCount\":1,"
                + "\"chronologicalList\":[{\"type\":\"response\",\"responseId\":3,\"responseTitle\":\"Отклик: Водитель\"}]}}");
        serve("/rabota/100/response/view?id=3", "{\"error\":false,\"response\":{\"responseId\":3,\"position\":\"Водитель\","
                + "\"company\":\"Автобаза\",\"responseText\":\"Готов выйти завтра\"}}");
        Intent intent = click(openJobMain(), "Смотреть все уведомления", 0);
        assertEquals(JobAllNotificationsActivity.class.getName(), intent.getComponent().getClassName());

        FragmentActivity list = (FragmentActivity) start(intent);
        assertTrue(waitUntil(() -> screenText(list).contains("Отклик: Водитель")));
        // The Intent returned by the click is not used; the only check is that details for
        // responseId 3 were requested.
        click(list, "Отклик: Водитель", 0);

        assertTrue(waitUntil(() -> requests().contains("GET /rabota/100/response/view?id=3")));
    }
}
