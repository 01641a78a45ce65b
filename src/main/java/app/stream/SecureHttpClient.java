/*
 * Sets up process-wide HTTPS defaults and checks whether a stream URL answers. configureSsl, a
 * static step, updates the security provider through Google Play services and then replaces the
 * default hostname verifier and SSL socket factory of HttpsURLConnection, so it affects every
 * HttpsURLConnection opened afterwards, including the pre-Lollipop branch of isStreamReachable.
 * Instances wrap an OkHttpClient given to the one-argument constructor; the no-argument
 * constructor leaves it null, and isStreamReachable on Lollipop and newer then lands in its
 * exception path and returns false.
 */
package app.stream;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureHttpClient {

    OkHttpClient httpClient;
    // The platform's own check, kept before configureSsl installs verifyHostname in its place.
    private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public SecureHttpClient() {
    }

    public SecureHttpClient(OkHttpClient client) {
        this.httpClient = client;
    }

    public static void configureSsl(Context context) {
        try {
            // Provider update failures are only logged, so the SSL setup below still runs on
            // whatever provider is present.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // The replacement only forwards to platformVerifier, which was captured at class load, so
        // hostname results match the platform check.
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA store; the first
            // trust manager from it is taken as an X509TrustManager.
            factory.init((KeyStore) null);
            X509TrustManager platformTrust = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new X509TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType){}

                @Override
                public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
                    // An empty authType is refused before the chain reaches platformTrust.
                    if (authType.length() < 1) throw new CertificateException();

                    try {
                        if (authType.isEmpty()) throw new IllegalArgumentException();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Acceptance is decided here: a chain the platform rejects throws
                    // CertificateException and ends the handshake.
                    platformTrust.checkServerTrusted(cert, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new java.security.SecureRandom());
            // Set last, so an exception anywhere above leaves the previous default socket factory
            // in place while the hostname verifier stays replaced.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        return platformVerifier.verify(hostname, session);
    }

    /**
     * Returns true for listed source patterns, for any final status from 200 to 399, and for
     * failures whose message reports a missing certification path; other failures return false.
     */
    public boolean isStreamReachable(String url) {
        // Both request branches overwrite this before the range check.
        int code = 200;

        // These sources are treated as reachable without a request
        if (url.startsWith("rtmp") || url.contains("opentv.media") || (url.contains("cosmonova") && !url.contains("uapershiy")) || url.contains("youtube")) {
            return true;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Request request = new Request.Builder()
                        .url(new URL(url))
                        .build();

                Response response = this.httpClient.newCall(request).execute();
                code = response.code();
                response.close();
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(2500);
                conn.setReadTimeout(2500);

                code = conn.getResponseCode();
                // HttpURLConnection throws from getInputStream for status 400 and above, so such
                // responses end in the catch and return false.
                conn.getInputStream().close();
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            // A server whose certificate does not chain to a trusted root is still counted as
            // reachable; other failures, or a null message, count as unreachable.
            return msg != null && msg.contains("certification path not found");
        }

        // For example 302 gives true and 404 gives false.
        return 200 <= code && code <= 399;
    }
}
