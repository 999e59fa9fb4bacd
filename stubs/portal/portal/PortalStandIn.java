package portal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the portal's web API, which can't be had here. It serves over HTTPS on this machine
 * the JSON documents of a data folder by request path: a request for /a/b?c=1 gets the file
 * a/b?c=1.json when there is one, else a/b.json, else 404. Every request is logged with its body.
 * Its certificate is made at start and made trusted by this JVM's HTTPS clients.
 */
public class PortalStandIn {

    private final File mDataFolder;
    private final PrintStream mLog;
    private final MockWebServer mServer = new MockWebServer();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private volatile CountDownLatch mHold = new CountDownLatch(0);

    public PortalStandIn(File dataFolder, PrintStream log) {
        mDataFolder = dataFolder;
        mLog = log;
    }

    /**
     * Starts on the port that the setting portal.port names, else on a free one, and returns the
     * base URL, as https://localhost:port.
     */
    public String start() throws IOException {
        String host = InetAddress.getByName("localhost").getCanonicalHostName();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(host)
                .addSubjectAlternativeName("localhost")
                .build();
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .addPlatformTrustedCertificates()
                .build();
        SSLContext.setDefault(client.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        trustForNewClients(certificate);

        mServer.useHttps(server.sslSocketFactory(), false);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        mServer.start(InetAddress.getByName("localhost"), Integer.getInteger("portal.port", 0));
        return "https://localhost:" + mServer.getPort();
    }

    /**
     * Clients that build their trust from the default trust store (OkHttp's, under Robolectric's
     * security provider) read it from javax.net.ssl.trustStore: a store with this certificate.
     */
    private static void trustForNewClients(HeldCertificate certificate) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("portal", certificate.certificate());
            File file = File.createTempFile("portal-trust", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                store.store(out, "portal".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "portal");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The requests served so far, each as "METHOD path?query body".
     */
    public List<String> getRequests() {
        return mRequests;
    }

    /**
     * Holds the answers back until release (five seconds at the most), as a network slower than
     * the opening of a screen would.
     */
    public void hold() {
        mHold = new CountDownLatch(1);
    }

    public void release() {
        mHold.countDown();
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    private MockResponse answer(RecordedRequest request) {
        try {
            mHold.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String query = url.encodedQuery();
        File file = null;
        try {
            path = URLDecoder.decode(path, "UTF-8");
            if (query != null)
                file = new File(mDataFolder, path + "?" + URLDecoder.decode(query, "UTF-8") + ".json");
            if (file == null || !file.isFile())
                file = new File(mDataFolder, path + ".json");
            String body = request.getBody().readUtf8();
            mRequests.add(request.getMethod() + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            mLog.printf("portal: %s %s%s -> %s%s%n", request.getMethod(), path, query == null ? "" : "?" + query,
                    file.isFile() ? file.getName() : "404", body.isEmpty() ? "" : "  body: " + body);
            if (file.isFile())
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException e) {
            mLog.println("portal: " + e);
        }
        return new MockResponse().setResponseCode(404).setBody("{\"error\":true,\"error_text\":\"Not found\"}");
    }
}
