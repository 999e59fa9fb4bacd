/*
 * Tests ReasonsListController on its own against a local MockWebServer. A listener registered on a
 * fresh controller records each callback as a string, so the order and text of the started,
 * succeeded and failed events can be compared as one list. Answers reach the listener through the
 * main looper, which awaitAnswer idles until two events arrive. The tests cover a parsed list, the
 * server's error flag and a server that is down.
 */
package sakh.com.reasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sakh.com.main.BaseController;
import sakh.com.main.DataLoadListener;
import sakh.com.testing.ScreenTest;

public class ReasonsListControllerTest extends ScreenTest {

    private final MockWebServer mServer = new MockWebServer();
    private final List<String> mEvents = new ArrayList<>();
    private ReasonsListController mController;

    /**
     * Failures record getErrorMessage together with the event, so the error text can be asserted.
     */
    private final DataLoadListener mListener = new DataLoadListener() {
        @Override
        public void onStarted(BaseController controller) {
            mEvents.add("started");
        }

        @Override
        public void onFailed(BaseController controller) {
            mEvents.add("failed:" + controller.getErrorMessage());
        }

        @Override
        public void onSucceeded(BaseController controller) {
            mEvents.add("succeeded");
        }
    };

    @Before
    public void setUp() throws Exception {
        mServer.start();
        mController = ReasonsListController.getInstance(true);
        mController.registerObserver(mListener);
    }

    @After
    public void tearDown() throws Exception {
        // The listener is unregistered and the server is shut down after every test, pairing with
        // the setup steps.
        mController.unregisterObserver(mListener);
        mServer.shutdown();
    }

    /** Runs the main looper until the controller has answered or five seconds have passed. */
    private void awaitAnswer() throws InterruptedException {
        // Two events mean started plus one outcome. At most 500 rounds of 10 ms give the five
        // seconds.
        for (int i = 0; i < 500 && mEvents.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchesAndParsesTheReasons() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"error\":false,\"response\":["
                + "{\"id\":3,\"label\":\"Спам\",\"textInputRequired\":false},"
                + "{\"id\":7,\"label\":\"Другое\",\"textInputRequired\":true,\"textInputLabel\":\"Опишите\"}]}"));

        mController.getReasonsList(mServer.url("/reasons/ad/15").toString());
        awaitAnswer();

        assertEquals(List.of("started", "succeeded"), mEvents);
        // getResult is untyped, hence the unchecked cast suppressed on the method.
        ArrayList<Reason> reasons = (ArrayList<Reason>) mController.getResult();
        assertEquals(2, reasons.size());
        assertEquals("Спам", reasons.get(0).getTitle());
        assertTrue(reasons.get(1).isCommentRequired());
        assertEquals("Опишите", reasons.get(1).getCommentHint());
        RecordedRequest request = mServer.takeRequest();
        assertEquals("/reasons/ad/15", request.getPath());
        // Only the presence of a Cookie header is checked, not its value.
        assertNotNull(request.getHeader("Cookie"));
    }

    @Test
    public void errorFlagReachesOnFailedWithItsText() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"error\":true,\"error_text\":\"Объявление удалено\"}"));

        mController.getReasonsList(mServer.url("/reasons/ad/15").toString());
        awaitAnswer();

        assertEquals(List.of("started", "failed:Объявление удалено"), mEvents);
    }

    @Test
    public void noServerReachesOnFailed() throws Exception {
        // The URL is taken before the shutdown, so it points at a port where nothing answers.
        String url = mServer.url("/reasons").toString();
        mServer.shutdown();

        mController.getReasonsList(url);
        awaitAnswer();

        assertEquals(2, mEvents.size());
        // Only the start of the failure message is fixed.
        assertTrue(mEvents.get(1), mEvents.get(1).startsWith("failed:Нет соединения"));
    }
}
