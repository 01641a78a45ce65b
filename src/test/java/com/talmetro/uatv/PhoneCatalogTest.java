/*
 * Robolectric tests of the phone start screen and its three tabs, run against the stub server's
 * eleven channels. Each test starts the phone screen through Launcher and finds tab roots by the
 * keys the fragments register in FullscreenActivity.genreViews. It then compares row texts such as
 * Новини 24 | Новини. The views map and the bookmark map are static, so some tests clear them
 * before starting a new screen.
 */
package com.talmetro.uatv;

import static host.Launcher.idleUntil;
import static host.Launcher.rows;
import static host.Screens.row;
import static host.Screens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;

import app.stream.BookmarkStore;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.tabs.TabLayout;

import host.Launcher;
import host.Screens;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneCatalogTest {

    @Test
    public void onlineStartListsTheServedChannelsUnderThreeTabs() throws Exception {
        FullscreenActivity activity = Launcher.startPhone();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("ВСІ КАНАЛИ", tabs.getTabAt(0).getText());
        // 0xFFFFFFFF is opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
        // The bar reaches 100 only after the list is parsed, so a full bar shows the load
        // finished.
        assertEquals(100, ((NumberProgressBar) activity.findViewById(R.id.number_progress_bar)).getProgress());
        View all = tab("AllChannelsFragmentView");
        // One row per served channel.
        assertEquals(11, rows(all).size());
        assertEquals("Новини 24 | Новини", rows(all).get(0));
        // Picture, texts and bookmark star; a browser channel has its browser icon too.
        assertEquals(3, row(all, "Новини 24").getChildCount());
        // Спорт Онлайн is the browser channel here, hence the fourth child.
        assertEquals(4, row(all, "Спорт Онлайн").getChildCount());
    }

    @Test
    public void offlineStartShowsTheButtonThatLoadsOnceOnline() throws Exception {
        Launcher.startPhone();
        // Clears the previous screen's registered tab views, so the wait below only passes on rows
        // from the new screen.
        FullscreenActivity.genreViews.clear();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the new screen starts offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FullscreenActivity activity = Launcher.open(Robolectric.buildActivity(FullscreenActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offlineText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offlineButton).getVisibility());

        // A connected Wi-Fi network lets the button's load go ahead.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.offlineButton).performClick();
        idleUntil(() -> tab("AllChannelsFragmentView") != null && rows(tab("AllChannelsFragmentView")).size() == 11);
        // The start layout is hidden once the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.startLayout).getVisibility());
    }

    @Test
    public void genreTabCountsChannelsAndOpensTheGenreScreen() throws Exception {
        FullscreenActivity activity = Launcher.startPhone();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Four genres; the rows fill after the tab is selected, hence the wait.
        idleUntil(() -> rows(tab("ByGenreChannelsFragment")).size() == 4);
        // Genres come in sorted order from the TreeMap, each with its channel count: 3 + 3 + 3 + 2
        // = 11, so every channel appears once.
        assertEquals(Arrays.asList("Новини | 3", "Регіональні | 3", "Розваги | 3", "Спорт | 2"), rows(tab("ByGenreChannelsFragment")));

        row(tab("ByGenreChannelsFragment"), "Спорт").performClick();
        Intent intent = Screens.nextStarted(activity);
        assertEquals(CurrentGenreActivity.class.getName(), intent.getComponent().getClassName());
        CurrentGenreActivity genre = Launcher.open(Robolectric.buildActivity(CurrentGenreActivity.class, intent));
        assertEquals("Спорт", genre.getSupportActionBar().getTitle());
        // The genre screen keeps list order, and the browser channel's subtitle says where it
        // opens.
        assertEquals(Arrays.asList("Спорт Онлайн | Спорт, відкривається в браузері", "Спорт Ютуб | Спорт"),
                rows(genre.findViewById(R.id.currentFragment)));
    }

    /** Opens the genre screen from the By genre tab, which keeps the Bookmarks tab's view alive. */
    private static CurrentGenreActivity openGenre(FullscreenActivity activity, String genre) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idleUntil(() -> rows(tab("ByGenreChannelsFragment")).size() == 4);
        row(tab("ByGenreChannelsFragment"), genre).performClick();
        return Launcher.open(Robolectric.buildActivity(CurrentGenreActivity.class, Screens.nextStarted(activity)));
    }

    @Test
    public void starOnTheGenreScreenBookmarksAChannelThatStaysAfterARestart() throws Exception {
        FullscreenActivity activity = Launcher.startPhone();
        // picture2ViewLayout is the star on a row, and a tap toggles the bookmark.
        row(openGenre(activity, "Новини").findViewById(R.id.currentFragment), "Новини 24")
                .findViewById(R.id.picture2ViewLayout).performClick();
        // The toast confirms the bookmark was added.
        idleUntil(() -> "Новини 24 додано в закладки".equals(Screens.toast()));
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idleUntil(() -> rows(tab("BookmarksFragment")).size() == 1);
        assertEquals("Новини 24 | Новини", rows(tab("BookmarksFragment")).get(0));
        // The empty-list text is hidden while a bookmark exists.
        assertEquals(View.GONE, tab("BookmarksFragment").findViewById(R.id.textBookmarks).getVisibility());
        row(tab("BookmarksFragment"), "Новини 24").performClick();
        // A tap in the Bookmarks tab plays in a video box inside that tab.
        idleUntil(() -> tab("BookmarksFragment").findViewById(R.id.videoBox).getVisibility() == View.VISIBLE);

        // Emptying the in-memory map means the restarted screen can only get the bookmark back
        // from SharedPreferences.
        BookmarkStore.bookmarks = new LinkedHashMap<>();
        activity = Launcher.startPhone();
        assertTrue(BookmarkStore.bookmarks.containsKey("Новини 24"));

        // A second tap on the same star removes the bookmark.
        row(openGenre(activity, "Новини").findViewById(R.id.currentFragment), "Новини 24")
                .findViewById(R.id.picture2ViewLayout).performClick();
        idleUntil(() -> "Новини 24 видалено із закладок".equals(Screens.toast()));
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idleUntil(() -> tab("BookmarksFragment").findViewById(R.id.textBookmarks).getVisibility() == View.VISIBLE);
        // With no bookmarks left, the tab shows no rows, only the empty-list text.
        assertTrue(rows(tab("BookmarksFragment")).isEmpty());
    }

    @Test
    public void searchFiltersChannelsByNameAndGenresByName() throws Exception {
        FullscreenActivity activity = Launcher.startPhone();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().findItem(R.id.search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Passing false filters without submitting. The lower-case query still matches Рівне, so
        // matching ignores case.
        search.setQuery("рівне", false);
        assertEquals(Arrays.asList("Рівне 1 | Регіональні", "Рівне Архів | Регіональні"), rows(tab("AllChannelsFragmentView")));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        search.setQuery("спорт", false);
        // The same query box filters the genre tab by genre name.
        idleUntil(() -> rows(tab("ByGenreChannelsFragment")).equals(Arrays.asList("Спорт | 2")));
    }
}
