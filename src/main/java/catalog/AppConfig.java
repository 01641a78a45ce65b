package catalog;

/**
 * What the phone screens share about the channel being played: ChannelListView sets it on a tap,
 * FullscreenActivity and StreamLauncher read it.
 */
public class AppConfig {
    public static String streamUrl;
    /** The played channel's Referer; empty when it has none. */
    public static String referer = "";
    public static String currentName;
    public static boolean fromBookmarks;
}
