package catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.stream.AesDecryptor;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the AES-encrypted channel list from the address in R.string.channel_list_url and
 * decrypts it with AesDecryptor, whose key the caller sets first.
 */
public class ChannelRepository {

    /** Keyed by channel name, in list order. */
    public static Map<String, Channel> allChannels = new LinkedHashMap<>();
    /** Keyed by genre, sorted by it. */
    public static Map<String, Set<Channel>> channelsByGenre = new TreeMap<>();

    private final Context context;

    public ChannelRepository(Context context) {
        this.context = context;
    }

    /**
     * Blocks until the list is loaded, advancing the phone's start-screen bar as the list is
     * read and setting it to 100 once it is parsed. On any failure the maps keep what they held.
     */
    public void load() {
        Request request = new Request.Builder().url(context.getString(R.string.channel_list_url)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            parse(AesDecryptor.decrypt(read(response.body())));
            showProgress(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] read(ResponseBody body) throws IOException {
        long length = body.contentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = body.byteStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            if (length > 0) {
                showProgress((int) (out.size() * 99 / length));
            }
        }
        return out.toByteArray();
    }

    /** On TV there is no bar, and it is left alone. */
    private static void showProgress(int progress) {
        NumberProgressBar bar = FullscreenActivity.numberProgressBar;
        if (bar != null) {
            new Handler(Looper.getMainLooper()).post(() -> bar.setProgress(progress));
        }
    }

    private static void parse(String json) throws JSONException {
        Map<String, Channel> channels = new LinkedHashMap<>();
        Map<String, Set<Channel>> genres = new TreeMap<>();
        JSONArray list = new JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            Channel channel = new Channel(item.getString("name"), item.getString("title"),
                    item.getString("type"), item.getString("image"), item.getString("url"),
                    item.optString("referer"), item.getString("genre"));
            channels.put(channel.getName(), channel);
            genres.computeIfAbsent(channel.getGenre(), genre -> new LinkedHashSet<>()).add(channel);
        }
        allChannels = channels;
        channelsByGenre = genres;
    }
}
