package app.stream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Launcher;
import host.StubServer;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureHttpClientTest {

    @Test
    public void reachableOnlyFor200To399OrTheListedSources() throws Exception {
        StubServer server = Launcher.startServer();
        SecureHttpClient client = new SecureHttpClient(new OkHttpClient());
        // Nothing listens on port 1: the listed sources are not asked.
        assertTrue(client.isStreamReachable("rtmp://127.0.0.1:1/live"));
        assertTrue(client.isStreamReachable("http://127.0.0.1:1/youtube/live"));
        assertTrue(client.isStreamReachable(server.base + "/streams/news24.m3u8"));
        assertFalse(client.isStreamReachable(server.base + "/streams/missing.m3u8"));
        assertFalse(client.isStreamReachable("http://127.0.0.1:1/news.m3u8"));
    }
}
