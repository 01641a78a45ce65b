/*
 * Holds the bookmarked channels in a static map keyed by title and mirrors their titles to a
 * private SharedPreferences set. load rebuilds the map from the stored titles against the current
 * channel list, so ChannelRepository must be loaded first. setBookmark edits the map, rewrites the
 * stored set and broadcasts. The constructor must run before either method, because both reach
 * preferences through the application context it stores.
 */
package app.stream;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import catalog.Channel;
import catalog.ChannelRepository;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The bookmarked channels, keyed by title and kept in SharedPreferences. Every change is
 * broadcast as "updateRowUi".
 */
public class BookmarkStore {

    public static Map<String, Channel> bookmarks = new LinkedHashMap<>();

    private static Context appContext;

    public BookmarkStore(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
    }

    /**
     * Takes the stored titles that the loaded channel list holds, in list order.
     */
    public void load() {
        // When nothing is stored yet, the default empty set leaves the loaded map empty.
        Set<String> titles = preferences().getStringSet("titles", new HashSet<>());
        Map<String, Channel> loaded = new LinkedHashMap<>();
        for (Channel channel : ChannelRepository.allChannels.values()) {
            if (titles.contains(channel.getTitle())) {
                loaded.put(channel.getTitle(), channel);
            }
        }
        // The map is replaced whole, so code holding the earlier map still sees the earlier
        // contents.
        bookmarks = loaded;
    }

    public static void setBookmark(String title, boolean on) {
        if (on) {
            // If no loaded channel carries the title, nothing is added, but the stored set is
            // still rewritten and the broadcast still sent.
            for (Channel channel : ChannelRepository.allChannels.values()) {
                if (channel.getTitle().equals(title)) {
                    bookmarks.put(title, channel);
                }
            }
        } else {
            bookmarks.remove(title);
        }
        // Stores a copy of the key set, since the key view itself is backed by the map.
        preferences().edit().putStringSet("titles", new HashSet<>(bookmarks.keySet())).apply();
        appContext.sendBroadcast(new Intent("updateRowUi"));
    }
}
