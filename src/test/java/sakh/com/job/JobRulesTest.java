/*
 * Robolectric tests of rules the job screens follow, with no account set up in this class. They
 * cover a main page answer with one malformed section, an error answer, paging of search results
 * by the count already shown, reloading for a chosen period, and opening details from portal
 * links. openJob and results build the two entry screens. Each test registers server answers, then
 * asserts on screen text or on the recorded requests.
 */
package sakh.com.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sakh.com.job.main.JobDetailsActivity;
import sakh.com.job.main.pages.main.search.JobSearchResultActivity;
import sakh.com.main.MainActivity;
import sakh.com.testing.ScreenTest;

/** Rules the job screens rest on: partial main pages, errors, paging, periods and links. */
public class JobRulesTest extends ScreenTest {

    /**
     * Path of the job main page. The first two tests serve a partly broken answer and an error
     * answer on it.
     */
    private static final String MAIN = "/rabota/100/main/index";

    private static MainActivity openJob() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.job, 0);
        settle(200);
        return activity;
    }

    /** The search results screen as the main page's "show all vacancies" opens it, for the type. */
    private static Activity results(String type) throws InterruptedException {
        // The filter list is empty, so the request query starts with "?&" and carries only offset
        // and period, as the served paths show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobSearchResultActivity.class)
                .putParcelableArrayListExtra("filters", new ArrayList<>())
                .putExtra("HAS_PARCELABLE_FILTERS", true)
                .putExtra("vacancy", type)
                .putExtra("ALREADY_SUBSCRIBED", false);
        Activity activity = Robolectric.buildActivity(JobSearchResultActivity.class, intent).setup().get();
        settle(50);
        return activity;
    }

    @Test
    public void mainPageKeepsTheGoodSectionsOfAPartlyBrokenAnswer() throws Exception {
        // companyList is a string rather than a list, and one notification has type advert. The
        // other sections are still expected to show.
        serve(MAIN, "{\"error\":false,\"response\":{\"companyList\":\"нет\","
                + "\"notificationList\":[{\"type\":\"advert\",\"title\":\"Реклама\"},"
                + "{\"type\":\"subscription\",\"id\":4,\"name\":\"Подписка: токарь\",\"newEntries\":3}],"
                + "\"vacancyList\":[{\"vacancyId\":\"5\",\"position\":\"Повар\"}]}}");

        MainActivity activity = openJob();

        assertTrue(waitUntil(() -> screenText(activity).contains("Повар")));
        String text = screenText(activity);
        assertTrue(text.contains("Подписка: токарь"));
        // Plural used next to the subscription's newEntries count of 3.
        assertTrue(text.contains("новых объявления"));
        assertFalse(text.contains("Вакансии компаний"));
        assertFalse(text.contains("Реклама"));
    }

    @Test
    public void signedOutJobShowsOnlyTheSearchPageAndTheServersError() throws Exception {
        serve(MAIN, "{\"error\":true,\"error_text\":\"Сервис вакансий недоступен\"}");

        MainActivity activity = openJob();

        assertTrue(waitUntil(() -> screenText(activity).contains("Сервис вакансий недоступен")));
        // With the error answer the pager keeps a single page, the search one, and the tab strip
        // is gone.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void vacancyResultsLoadTheNextPageFromTheShownCountUntilTheTotal() throws Exception {
        // Page one reports a total of 2 but holds one item, so the screen requests offset=1, the
        // count already shown. The second page brings the shown count to 2, so no third request
        // should follow.
        serve("/rabota/100/vacancy/list/?&period=all", "{\"error\":false,\"response\":{\"vacancyCount\":2,\"vacancyFilters\":[],"
                + "\"vacancyList\":[{\"vacancyId\":\"1\",\"position\":\"Плотник\"}]}}");
        serve("/rabota/100/vacancy/list/?&offset=1&period=all", "{\"error\":false,\"response\":{\"vacancyCount\":2,\"vacancyFilters\":[],"
                + "\"vacancyList\":[{\"vacancyId\":\"2\",\"position\":\"Столяр\"}]}}");

        Activity activity = results("vacancy");

        assertTrue(waitUntil(() -> screenText(activity).contains("Столяр")));
        // settle leaves time for any further page load before the exact count of two GET requests
        // is checked.
        settle(300);
        assertTrue(screenText(activity).contains("Плотник"));
        assertTrue(screenText(activity).contains("2 объявления"));
        assertEquals(2, requests().stream().filter(r -> r.startsWith("GET /rabota/100/vacancy/list/")).count());
    }

    @Test
    public void resumeResultsLoadTheNextPageUnderTheSameList() throws Exception {
        serve("/rabota/100/resume/list/?&period=all", "{\"error\":false,\"response\":{\"resumeCount\":2,\"resumeFilters\":[],"
                + "\"resumeList\":[{\"resumeId\":\"1\",\"title\":\"Сварщик\"}]}}");

        results("resume");

        // Only page one is served. The second recorded request must still be the next page at
        // offset 1, so it is waited for by request count.
        assertTrue(waitUntil(() -> requests().size() == 2));
        assertEquals("GET /rabota/100/resume/list/?&offset=1&period=all", requests().get(1));
    }

    @Test
    public void choosingAPeriodReloadsTheResultsForIt() throws Exception {
        serve("/rabota/100/vacancy/list/?&period=all", "{\"error\":false,\"response\":{\"vacancyCount\":1,\"vacancyFilters\":[],"
                + "\"vacancyList\":[{\"vacancyId\":\"1\",\"position\":\"Плотник\"}]}}");
        serve("/rabota/100/vacancy/list/?&period=week", "{\"error\":false,\"response\":{\"vacancyCount\":0,\"vacancyFilters\":[],"
                + "\"vacancyList\":[]}}");
        Activity activity = results("vacancy");
        assertTrue(waitUntil(() -> screenText(activity).contains("Плотник")));

        ((Spinner) activity.findViewById(R.id.period_selector)).setSelection(3);

        // An empty answer shows a count of 0 and the "Ничего не найдено" message.
        assertTrue(waitUntil(() -> screenText(activity).contains("0 объявлений")));
        assertTrue(requests().contains("GET /rabota/100/vacancy/list/?&period=week"));
        assertTrue(screenText(activity).contains("Ничего не найдено"));
    }

    @Test
    public void portalLinksOpenAVacancyOrAResumeByTheirNumber() throws Exception {
        // The path's last segment gives the id and the one before it gives the kind. vacancy/123
        // must load vacancy/view?id=123, resume/45 must load resume/view?id=45, and the resume
        // screen takes the title "Резюме".
        Robolectric.buildActivity(JobDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/job/vacancy/123"))).setup();
        Activity resume = Robolectric.buildActivity(JobDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/job/resume/45"))).setup().get();

        assertTrue(waitUntil(() -> requests().contains("GET /rabota/100/vacancy/view?id=123")
                && requests().contains("GET /rabota/100/resume/view?id=45")));
        assertEquals("Резюме", resume.getTitle().toString());
    }
}
