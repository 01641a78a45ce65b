// The host's part, not a test: starts the stubs/ server, creates the phone's or the TV's launcher
// activity under Robolectric with the real classes, lets the channel load finish and prints what
// the screen shows. Run through `mvn exec:exec -Dapp=phone|tv` (README).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import catalog.Channel;

import com.google.android.material.tabs.TabLayout;
import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.R;
import com.talmetro.uatv.TvActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("app", args.length > 0 ? args[0] : "phone");
        Result result = new JUnitCore().run(Request.method(Launcher.class, "launch"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stubs/ server at the app's channel-list address, with the app's key. */
    public static StubServer startServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(context.getString(R.string.channel_list_url), context.getString(R.string.path));
        System.setProperty("youtube.base", server.base + "/youtube");
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s, moving the clock on as it
     * goes so that delayed work (the player's retries among it) comes due.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** The texts of a channel list's rows: each row's TextViews joined. */
    public static List<String> rows(View tab) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = tab.findViewById(R.id.linearLayoutChannels);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ViewGroup) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                rows.add(String.join(" | ", texts));
            }
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Creates an activity and keeps it until the next app start closes it. */
    public static <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** Closes what the last start opened, so that one app runs at a time. */
    private static void closeOpened() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
    }

    public static FullscreenActivity startPhone() throws Exception {
        startServer();
        closeOpened();
        FullscreenActivity.genreViews.clear();
        FullscreenActivity activity = open(Robolectric.buildActivity(FullscreenActivity.class));
        idleUntil(() -> activity.findViewById(R.id.startLayout).getVisibility() == View.GONE
                && FullscreenActivity.genreViews.get("AllChannelsFragmentView") != null
                && !rows(FullscreenActivity.genreViews.get("AllChannelsFragmentView")).isEmpty());
        return activity;
    }

    public static TvActivity startTv() throws Exception {
        startServer();
        closeOpened();
        TvActivity activity = open(Robolectric.buildActivity(TvActivity.class));
        idleUntil(() -> activity.progressBar.getVisibility() == View.GONE && browse(activity).getAdapter() != null);
        return activity;
    }

    public static BrowseSupportFragment browse(FragmentActivity activity) {
        return (BrowseSupportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.browseFragment);
    }

    @Test
    public void launch() throws Exception {
        if ("tv".equals(System.getProperty("app"))) {
            ObjectAdapter rows = browse(startTv()).getAdapter();
            for (int i = 0; i < rows.size(); i++) {
                ListRow row = (ListRow) rows.get(i);
                System.out.println(row.getHeaderItem().getName());
                for (int j = 0; j < row.getAdapter().size(); j++) {
                    Channel channel = (Channel) row.getAdapter().get(j);
                    System.out.println("  [" + channel.getTitle() + " | " + channel.getType() + "]");
                }
            }
        } else {
            FullscreenActivity activity = startPhone();
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println((i == tabs.getSelectedTabPosition() ? "* " : "  ") + tabs.getTabAt(i).getText());
            }
            for (String row : rows(FullscreenActivity.genreViews.get("AllChannelsFragmentView"))) {
                System.out.println("  " + row);
            }
        }
    }
}
