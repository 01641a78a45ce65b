/*
 * Helpers the tests use to read and act on screens. They find channel rows by the text of their
 * TextViews, tap them, and wait for or look up requests recorded by the stub server. Static state
 * is read through FullscreenActivity.genreViews, toasts and started intents through Robolectric
 * shadows, and private fields by reflection.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.R;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowToast;

/** What the tests read off the screens. */
public final class Screens {

    private Screens() {
    }

    /**
     * Returns null for a key that is not registered yet; startPhone waits until the all-channels
     * view is there.
     */
    public static View tab(String key) {
        return FullscreenActivity.genreViews.get(key);
    }

    /** The row of a channel or genre list whose first text is the given one. */
    public static ViewGroup row(View list, String title) {
        // Rows are the direct children of this layout; children that are not ViewGroups are
        // skipped.
        ViewGroup rows = list.findViewById(R.id.linearLayoutChannels);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The trailing " | " makes the title match only a whole first text: "Новини" does not
            // match a row whose texts start "Новини 24 | ".
            if (row instanceof ViewGroup && texts(row).startsWith(title + " | ")) {
                return (ViewGroup) row;
            }
        }
        // The failure message lists every row's texts, built by Launcher.rows.
        throw new AssertionError("no row " + title + " in " + Launcher.rows(list));
    }

    /**
     * Depth-first, with each TextView's text followed by " | ", so a row holding A and B reads "A
     * | B | ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    public static void tapChannel(String title) {
        row(tab("AllChannelsFragmentView"), title).performClick();
    }

    /**
     * On timeout, the AssertionError is replaced by one listing every target and header set the
     * server saw.
     */
    public static void waitForHit(StubServer server, String target) throws InterruptedException {
        try {
            Launcher.idleUntil(() -> server.hits.stream().anyMatch(hit -> hit.target.equals(target)));
        } catch (AssertionError e) {
            StringBuilder seen = new StringBuilder();
            server.hits.forEach(hit -> seen.append(' ').append(hit.target).append(hit.headers.entrySet()));
            throw new AssertionError("no request for " + target + "; seen:" + seen);
        }
    }

    /**
     * Keeps overwriting, so it returns the last matching hit, or null when there is none.
     */
    public static StubServer.Hit lastHit(StubServer server, String target) {
        StubServer.Hit found = null;
        for (StubServer.Hit hit : server.hits) {
            if (hit.target.equals(target)) {
                found = hit;
            }
        }
        return found;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
