package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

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
    private HttpsServer mServer;

    public PortalStandIn(File dataFolder, PrintStream log) {
        mDataFolder = dataFolder;
        mLog = log;
    }

    /**
     * Starts on a free port and returns the base URL, as https://localhost:port.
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

        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
        mServer.createContext("/", this::handle);
        mServer.start();
        return "https://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange.getRequestBody());
        File file = null;
        if (query != null)
            file = new File(mDataFolder, path + "?" + URLDecoder.decode(query, "UTF-8") + ".json");
        if (file == null || !file.isFile())
            file = new File(mDataFolder, path + ".json");
        int status = file.isFile() ? 200 : 404;
        mLog.printf("portal: %s %s%s -> %d%s%n", exchange.getRequestMethod(), path,
                query == null ? "" : "?" + query, status,
                body.length == 0 ? "" : "  body: " + new String(body, StandardCharsets.UTF_8));
        byte[] answer = status == 200 ? Files.readAllBytes(file.toPath())
                : "{\"error\":true,\"error_text\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        return out.toByteArray();
    }
}
