package sakh.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import sakh.com.subscribes.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {

    private final MockWebServer mServer = new MockWebServer();
    private SSLSocketFactory mDefaultFactory;
    private String mLegacyUrl;

    @Before
    public void setUp() throws Exception {
        String localhost = InetAddress.getByName("localhost").getCanonicalHostName();
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(localhost).build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build();
        mServer.useHttps(serverCertificates.sslSocketFactory(), false);
        mServer.start();
        mDefaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        mLegacyUrl = BaseController.LEGACY_API_URL;
        BaseController.LEGACY_API_URL = mServer.url("/api").toString();
    }

    @After
    public void tearDown() throws Exception {
        BaseController.LEGACY_API_URL = mLegacyUrl;
        HttpsURLConnection.setDefaultSSLSocketFactory(mDefaultFactory);
        mServer.shutdown();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getSubscribesParsesTheList() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"error\":false,\"content\":[{\"subscribes\":["
                + "{\"sub_id\":\"11\",\"title\":\"Квартиры\",\"url\":\"/dom/list\","
                + "\"filters\":[{\"title\":\"2 комнаты\",\"filter\":\"rooms\",\"value\":\"2\"}]},"
                + "{\"sub_id\":\"12\",\"title\":\"Toyota\",\"url\":\"/auto/list\"}]}]}"));
        CountDownLatch answered = new CountDownLatch(1);
        ArrayList<Object> result = new ArrayList<>();

        ContentLoader.getSubscribes("dom", new ContentLoader.OnResponseListener() {
            @Override
            public void onResponse(ArrayList<?> content) {
                result.addAll(content);
                answered.countDown();
            }

            @Override
            public void onResponse(Object content) {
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

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(2, result.size());
        Subscribe first = (Subscribe) result.get(0);
        assertEquals("11", first.getId());
        assertEquals("Квартиры", first.getTitle());
        assertEquals("rooms", first.getFilters().get(0).getFilter());
        assertEquals("/api/subscribes/dom", mServer.takeRequest().getPath());
    }
}
