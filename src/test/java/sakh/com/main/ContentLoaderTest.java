/*
 * Calls ContentLoader.getSubscribes for the 'dom' section against a served list of two
 * subscriptions and checks the parsed Subscribe objects. Every listener callback counts the one
 * latch down, so the test waits at most 10 seconds whatever the outcome. The error and
 * not-connected callbacks add a marker string to result, so the size and cast checks then fail.
 */
package sakh.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sakh.com.subscribes.Subscribe;
import sakh.com.testing.ScreenTest;

/** ContentLoader casts to HttpsURLConnection: the stand-in serves HTTPS with a trusted certificate. */
public class ContentLoaderTest extends ScreenTest {

    @Test
    public void getSubscribesParsesTheList() throws Exception {
        // The second subscription has no filters key, and parsing still has to yield it as a
        // second item.
        serveLegacy("/subscribes/dom", "{\"error\":false,\"content\":[{\"subscribes\":["
                + "{\"sub_id\":\"11\",\"title\":\"Квартиры\",\"url\":\"/dom/list\","
                + "\"filters\":[{\"title\":\"2 комнаты\",\"filter\":\"rooms\",\"value\":\"2\"}]},"
                + "{\"sub_id\":\"12\",\"title\":\"Toyota\",\"url\":\"/auto/list\"}]}]}");
        // Every callback counts this one latch down, so whichever answer comes first releases the
        // wait.
        CountDownLatch answered = new CountDownLatch(1);
        ArrayList<Object> result = new ArrayList<>();

        ContentLoader.getSubscribes("dom", new ContentLoader.OnResponseListener() {
            @Override
            public void onResponse(ArrayList<?> content) {
                // Only the list callback fills result with the parsed items.
                result.addAll(content);
                answered.countDown();
            }

            @Override
            public void onResponse(Object content) {
                // A single-object answer releases the latch without adding anything, so the size
                // check of 2 fails.
                answered.countDown();
            }

            @Override
            public void onError(String errorText) {
                result.add("error:" + errorText);
                answered.countDown();
            }

            @Override
            public void onNotConnected() {
                result.add("not connected");
                answered.countDown();
            }
        });

        // await returns false after 10 seconds with no callback, which fails the test.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(2, result.size());
        Subscribe first = (Subscribe) result.get(0);
        assertEquals("11", first.getId());
        assertEquals("Квартиры", first.getTitle());
        // The first subscription's filters list is parsed from its nested array, here 'rooms'.
        assertEquals("rooms", first.getFilters().get(0).getFilter());
    }
}
