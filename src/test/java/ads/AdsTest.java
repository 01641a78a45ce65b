/*
 * Robolectric tests of the ads on the phone and TV screens and of the rewarded ad load task, run
 * against the stub server. Whether an interstitial was shown is read from
 * InterstitialLoader.interstitialAd: its dismissal nulls the field and starts a new load, so after
 * a shown ad the field no longer holds the same object. The phone test relies on
 * ChannelListView.adCounter being static, so the count runs on across both tap loops and the final
 * taps.
 */
package ads;

import static host.Screens.field;
import static host.Screens.nextStarted;
import static host.Screens.tapChannel;
import static host.Screens.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import catalog.Channel;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.talmetro.uatv.FullscreenActivity;
import com.talmetro.uatv.R;
import com.talmetro.uatv.TvActivity;
import com.talmetro.uatv.View.TV.PlaybackActivity;

import host.Launcher;
import host.StubServer;

import ixsanix.ChannelListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import presenters.CardPresenter;

import rewardedads.RewardedAdBase;
import rewardedads.RewardedAdLoadTask;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyThirdPhoneTapShowsTheInterstitialWhoseDismissalPlaysOrOpensTheBrowser() throws Exception {
        StubServer server = Launcher.startServer();
        FullscreenActivity activity = Launcher.startPhone();
        InterstitialLoader loader = field(activity, "interstitialLoader");
        // Click 3 falls in the first loop, click 6 in the second loop, and click 9 on the last tap
        // of the test.
        ReflectionHelpers.setStaticField(ChannelListView.class, "adCounter", 1); // ads on clicks 3, 6, 9
        String[][] taps = {{"Новини 24", "/streams/news24.m3u8"}, {"Крату", "/kratu/chunks.m3u8"}, {"Рівне 1", "/streams/rivne1.m3u8"}};
        int adsShown = 0;
        for (String[] tap : taps) {
            Object ad = loader.interstitialAd;
            // Cleared before each tap so that only this tap's requests are in it.
            server.hits.clear();
            tapChannel(tap[0]);
            waitForHit(server, tap[1]);
            // Compares by identity, not equality: any other object, or null while the next ad
            // loads, counts as one ad shown.
            adsShown += loader.interstitialAd == ad ? 0 : 1;
        }
        assertEquals(1, adsShown);

        adsShown = 0;
        for (int i = 0; i < 3; i++) {
            Object ad = loader.interstitialAd;
            tapChannel("Спорт Онлайн");
            // Runs the main-thread work the tap posted before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            // Every tap on this channel starts a browser view intent, with or without an ad in
            // front of it.
            assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
            adsShown += loader.interstitialAd == ad ? 0 : 1;
        }
        assertEquals(1, adsShown);

        // After the ad before a browser channel, a video's ad plays the video.
        tapChannel("Спорт Онлайн");
        // Taps 7 and 8 bring no ad. The ad at tap 6 set the browser flag and its dismissal cleared
        // it, so the ad at tap 9 broadcasts playVideo and the stream is requested.
        tapChannel("Спорт Онлайн");
        server.hits.clear();
        tapChannel("Новини 24");
        waitForHit(server, "/streams/news24.m3u8");
    }

    @Test
    public void phoneLoadRunsTheBannerConsentAndInterstitial() throws Exception {
        FullscreenActivity activity = Launcher.startPhone();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertNotNull(((InterstitialLoader) field(activity, "interstitialLoader")).interstitialAd);
    }

    @Test
    public void everyFourthTvClickShowsTheInterstitialAndRestartsTheScreen() throws Exception {
        FullscreenActivity.browserAdPending = false; // the phone's flag, left by another test
        TvActivity activity = Launcher.startTv();
        BrowseSupportFragment browse = Launcher.browse(activity);
        InterstitialLoader loader = field(browse, "adManager");
        // Takes the first channel of the browse adapter's row at index 1.
        Channel channel = (Channel) ((ListRow) browse.getAdapter().get(1)).getAdapter().get(0);
        CardPresenter presenter = new CardPresenter();
        Presenter.ViewHolder card = presenter.onCreateViewHolder(new FrameLayout(activity));
        // A card holder built and bound by the browse screen's presenter is passed as the clicked
        // item view, as a real click would pass it.
        presenter.onBindViewHolder(card, channel);

        int adsShown = 0;
        // Four clicks reach the every-fourth ad once, and every click still starts playback.
        for (int i = 0; i < 4; i++) {
            Object ad = loader.interstitialAd;
            browse.getOnItemViewClickedListener().onItemClicked(card, channel, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            Intent play = nextStarted(activity);
            assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
            // The channel travels as a Parcelable extra named Channel.
            assertEquals(channel.getName(), ((Channel) play.getParcelableExtra("Channel")).getName());
            adsShown += loader.interstitialAd == ad ? 0 : 1;
        }
        assertEquals(1, adsShown);

        // Nine seconds of main-looper time lets the restart that was posted after the ad come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Intent restart = nextStarted(activity);
        assertEquals(TvActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP together with SINGLE_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, restart.getFlags());

        // The next ad, then the screen is left before its restart comes due, which must pass quietly.
        for (int i = 0; i < 4; i++) {
            browse.getOnItemViewClickedListener().onItemClicked(card, channel, null, null);
        }
        // Opening a new TV screen leaves the old one before its delayed restart runs.
        Launcher.startTv();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
    }

    @Test
    public void rewardedLoadHandsOnTheAdAndReportsAnIllegalState() throws Exception {
        // A one-element array lets the anonymous callback store the ad.
        RewardedAd[] loaded = new RewardedAd[1];
        RewardedAdBase callback = new RewardedAdBase() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loaded[0] = ad;
            }
        };
        RewardedAdLoadTask task = new RewardedAdLoadTask(RuntimeEnvironment.getApplication(), "unit",
                new AdRequest.Builder().build(), callback);
        // On the test's main thread the load succeeds, and the ad reaches onAdLoaded by the time
        // run returns.
        task.run();
        assertNotNull(loaded[0]);

        // Off the main thread the load throws IllegalStateException, which run() reports.
        Thread thread = new Thread(task);
        thread.start();
        thread.join();
        // The first entry under this tag carries the thrown exception.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("RewardedAd.load").get(0);
        assertTrue(report.throwable instanceof IllegalStateException);
    }
}
