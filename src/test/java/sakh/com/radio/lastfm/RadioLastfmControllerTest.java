/*
 * Checks that RadioLastfmController turns a stream title into a track.getInfo request and parses
 * the answer into a track. RadioLastfmUtils first splits the title into artist and track, and the
 * controller then sends its request asynchronously. The test polls isWorking until the controller
 * is done, then reads the request the proxy received and the parsed result.
 */
package sakh.com.radio.lastfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sakh.com.testing.ScreenTest;

public class RadioLastfmControllerTest extends ScreenTest {

    /**
     * The service's address is fixed in the controller, so a local server stands in for it as the
     * HTTP proxy that the JVM's default proxy selector hands to OkHttp.
     */
    @Test
    public void trackInfoOfAStreamTitleIsAskedByArtistAndTrackAndParsed() throws Exception {
        MockWebServer proxy = new MockWebServer();
        proxy.enqueue(new MockResponse().setBody("{\"track\":{\"name\":\"Кукушка\",\"album\":{\"artist\":\"Кино\","
                + "\"title\":\"Черный альбом\",\"image\":[{\"#text\":\"https://img.example/s.png\",\"size\":\"small\"}]}}}"));
        proxy.start();
        // The JVM proxy properties route the controller's plain HTTP request through the mock
        // server. The finally block clears them so that later tests connect directly.
        System.setProperty("http.proxyHost", proxy.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        try {
            // The title has three dash-separated parts, and the test expects artist and track to
            // be taken from it for the query below.
            String title = "Кино - Группа крови - Кукушка";
            RadioLastfmController controller = RadioLastfmController.getInstance(true);
            controller.getTrackInfo(RadioLastfmUtils.getArtistFromTitle(title), RadioLastfmUtils.getTrackFromTitle(title));

            assertTrue(waitUntil(() -> !controller.isWorking()));
            // A request sent through a proxy carries the absolute URL in its request line, so the
            // host, method and query can all be matched there.
            RecordedRequest request = proxy.takeRequest();
            assertTrue(request.getRequestLine(), request.getRequestLine().startsWith(
                    "GET http://ws.audioscrobbler.com/2.0/?method=track.getInfo&api_key="));
            assertTrue(request.getRequestLine(), request.getRequestLine().contains(
                    "&artist=%D0%9A%D0%B8%D0%BD%D0%BE&track=%D0%9A%D1%83%D0%BA%D1%83%D1%88%D0%BA%D0%B0&format=json"));
            // getResult returns a general type, so it is cast to the track type before its fields
            // are read.
            RadioLastfmTrack track = (RadioLastfmTrack) controller.getResult();
            assertEquals("Кукушка", track.getName());
            assertEquals("Черный альбом", track.getAlbum().getTitle());
            assertEquals("https://img.example/s.png", track.getAlbum().getCovers().get(0).getUrl());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.shutdown();
        }
    }
}
