/*
 * Checks the search form screen under Robolectric by building the form activity from an intent and
 * asserting on the address its web view last loaded, its title and the portal cookie. In the first
 * test the form's fragment is then handed a JSON filter list, and the activity must end with that
 * list as its result. The two tests differ only in their intent extras. Chosen filters become
 * query parameters, while the subscription flag replaces them with one flag parameter and changes
 * the title.
 */
package sakh.com.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.mivario.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sakh.com.testing.ScreenTest;

/** The web search form: the address it loads, its cookies, and the filters the page returns. */
public class SearchFormTest extends ScreenTest {

    /**
     * Sets the component on the caller's intent, so callers pass only extras; setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private static SearchFormActivity open(Intent intent) {
        return Robolectric.buildActivity(SearchFormActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), SearchFormActivity.class)).setup().get();
    }

    @Test
    public void formLoadsWithTheChosenFiltersAndReturnsThePagesFilters() throws Exception {
        ArrayList<SearchFilter> chosen = new ArrayList<>();
        chosen.add(new SearchFilter("Лодки", "category", "12"));
        chosen.add(new SearchFilter("До 5000", "price_to", "5000"));
        SearchFormActivity activity = open(new Intent()
                .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                .putParcelableArrayListExtra("filters", chosen));
        WebView form = activity.findViewById(R.id.webView);

        // The chosen filters appear as query parameters in the order they were added: category=12,
        // then price_to=5000.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formSearch?category=12&price_to=5000",
                shadowOf(form).getLastLoadedUrl());
        assertEquals("Поиск", activity.getTitle().toString());
        assertTrue(CookieManager.getInstance().getCookie(sPortalUrl).contains("guid="));

        SearchFormFragment fragment = (SearchFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The page's answer arrives as a JSON string; one parsed filter must finish the activity
        // with RESULT_OK and the filter list in the result intent.
        fragment.onFilters("[{\"title\":\"Лодки\",\"filter\":\"category\",\"value\":\"12\"}]");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<SearchFilter> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("filters");
        assertEquals("12", result.get(0).getValue());
    }

    @Test
    public void subscriptionFormAsksForTheSubscriptionPage() throws Exception {
        SearchFormActivity activity = open(new Intent()
                .putExtra("search_form_url", SearchFormActivity.MARKET_SEARCH_FORM_URL)
                .putExtra("is_add_subscribe", true));
        WebView form = activity.findViewById(R.id.webView);

        // With the subscription flag and no filters, the query holds only
        // is_subscription_form=true, and the title changes to match.
        assertEquals(sPortalUrl + "/android/ghsJKds78dfsdg/market/formSearch?is_subscription_form=true",
                shadowOf(form).getLastLoadedUrl());
        assertEquals("Добавить подписку", activity.getTitle().toString());
    }
}
