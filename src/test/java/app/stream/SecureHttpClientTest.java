/*
 * Tests SecureHttpClient in two ways. The first checks isStreamReachable against the stub server
 * and a closed port, including addresses it accepts without making a request. The second starts a
 * local HTTPS site with a self-signed localhost certificate. It shows that after configureSsl the
 * default connection still rejects an unknown certificate. It also shows that a client trusting
 * that certificate is still refused under a different host name.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import host.Launcher;
import host.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureHttpClientTest {

    @Test
    public void reachableOnlyFor200To399OrTheListedSources() throws Exception {
        StubServer server = Launcher.startServer();
        SecureHttpClient client = new SecureHttpClient(new OkHttpClient());
        // Nothing listens on port 1: the listed sources are not asked.
        assertTrue(client.isStreamReachable("rtmp://127.0.0.1:1/live"));
        // A youtube path is accepted as a listed source even though the port is closed.
        assertTrue(client.isStreamReachable("http://127.0.0.1:1/youtube/live"));
        assertTrue(client.isStreamReachable(server.base + "/streams/news24.m3u8"));
        // An unserved path on the same server gives false.
        assertFalse(client.isStreamReachable(server.base + "/streams/missing.m3u8"));
        // An ordinary stream on a closed port fails to connect and counts as unreachable.
        assertFalse(client.isStreamReachable("http://127.0.0.1:1/news.m3u8"));
    }

    @Test
    public void configuredHttpsStillChecksTheCertificateAndTheHostName() throws Exception {
        // A site with its own certificate for localhost, which no certificate authority signed.
        File keys = File.createTempFile("site", ".p12");
        // createTempFile leaves an empty file, which keytool would try to open as an existing
        // keystore; deleting it lets keytool create a new one.
        keys.delete();
        // Generates an RSA key pair with a self-signed certificate named localhost, stored under
        // the alias site.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost", "-alias", "site")
                .inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpsServer site = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        site.createContext("/", exchange -> {
            // Answers status 200 with length -1, meaning no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        site.start();
        int port = site.getAddress().getPort();

        SecureHttpClient.configureSsl(RuntimeEnvironment.getApplication());
        HttpsURLConnection unknown = (HttpsURLConnection) new URL("https://localhost:" + port + "/").openConnection();
        // The default trust store does not hold this certificate, so the handshake fails with an
        // IOException.
        assertThrows(IOException.class, unknown::getResponseCode);

        // Even with that certificate trusted, it does not stand for another host name.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A trust store built from the site's own key store accepts its certificate.
        trust.init(store);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection trusted = (HttpsURLConnection) new URL("https://localhost:" + port + "/").openConnection();
        trusted.setSSLSocketFactory(clientContext.getSocketFactory());
        // With the certificate trusted and the host name matching, the request goes through.
        assertEquals(200, trusted.getResponseCode());
        HttpsURLConnection otherName = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/").openConnection();
        otherName.setSSLSocketFactory(clientContext.getSocketFactory());
        assertThrows(IOException.class, otherName::getResponseCode);
        // Zero means stop without waiting for open exchanges.
        site.stop(0);
    }
}
