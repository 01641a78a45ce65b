// Stand-in for the channel-list server and the stream sites that the channel data points at: a
// small HTTP server on this machine. It serves the channel list from channels.json, encrypted on
// the way out with the app's key, and the pages and playlists under site/, with {base} standing
// for its own address. It records each request for the host and the tests.
package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** One request: its path with query, and its headers. */
    public static final class Hit {
        public final String target;
        public final Headers headers;

        Hit(String target, Headers headers) {
            this.target = target;
            this.headers = headers;
        }
    }

    private static StubServer running;

    public final String base;
    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final String listPath;
    private final byte[] key;

    private StubServer(URI listUrl, String key) throws IOException {
        this.base = listUrl.getScheme() + "://" + listUrl.getAuthority();
        this.listPath = listUrl.getPath();
        this.key = key.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(listUrl.getHost(), listUrl.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server at the channel list's address once; later calls return it. */
    public static synchronized StubServer start(String listUrl, String key) throws IOException {
        if (running == null) {
            running = new StubServer(URI.create(listUrl), key);
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery();
        hits.add(new Hit(uri.getPath() + (query == null ? "" : "?" + query), exchange.getRequestHeaders()));
        int code = 200;
        byte[] body;
        try {
            if (uri.getPath().equals(listPath)) {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                body = cipher.doFinal(read("channels.json").getBytes(StandardCharsets.UTF_8));
            } else {
                String page = read("site" + uri.getPath() + (query == null ? "" : "_" + query.replaceAll("[^A-Za-z0-9]", "_")));
                if (page == null) {
                    code = 404;
                    page = "Not found";
                }
                body = page.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String read(String name) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
        }
    }
}
