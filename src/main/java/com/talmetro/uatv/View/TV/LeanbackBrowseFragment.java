/*
 * Leanback browse screen that shows channels as rows of cards: a bookmarks row first, then one row
 * per genre from ChannelRepository.channelsByGenre. onViewCreated starts ChannelLoadTask. Its
 * worker thread runs loadData, which loads the repositories, starts the ads SDK and registers
 * receivers. Its main-thread onPostExecute sends hideProgressBar, then builds headers, rows,
 * background and click handling. A click stores the card and channel and opens PlaybackActivity,
 * except on every fourth click when an interstitial is loaded. An updateRowUi broadcast rebuilds
 * the bookmarks row, and playVideo plays the stored selection.
 */
package com.talmetro.uatv.View.TV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import com.talmetro.uatv.R;

import app.stream.AesDecryptor;
import app.stream.BookmarkStore;
import app.stream.SecureHttpClient;

import ads.InterstitialLoader;

import catalog.Channel;
import catalog.ChannelRepository;

import presenters.CardPresenter;

public class LeanbackBrowseFragment extends BrowseSupportFragment {
    /**
     * Made in the constructor, so it exists before loadRows adds to it and before
     * refreshFavoritesRow replaces position 0.
     */
    private ArrayObjectAdapter rowsAdapter;
    private BookmarkStore favoritesManager;
    private BroadcastReceiver updateRowReceiver;
    private BroadcastReceiver playVideoReceiver;
    private InterstitialLoader adManager;
    private ChannelRepository channelManager;
    private CardPresenter cardPresenter;
    /**
     * Last clicked card and item, kept for playSelectedChannel when a playVideo broadcast comes
     * later; both are null until the first click.
     */
    private Presenter.ViewHolder selectedViewHolder;
    private Object selectedItem;
    /**
     * Static, so all instances in the process share the count and it keeps counting when
     * restartActivity brings the host back.
     */
    private static int clickCount;

    public LeanbackBrowseFragment() {
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        cardPresenter = new CardPresenter();
    }


    private ListRow createFavoritesRow() {
        // Header id 0, while every genre row uses id 1; each call builds a fresh row from the
        // static bookmarks map as it is now.
        HeaderItem favoritesHeader = new HeaderItem(0, "\u2665Закладки");
        ArrayObjectAdapter favoritesAdapter = new ArrayObjectAdapter(cardPresenter);
        for (Channel channel : BookmarkStore.bookmarks.values()) {
            favoritesAdapter.add(channel);
        }
        return new ListRow(favoritesHeader, favoritesAdapter);
    }

    private void loadData() {
        // Static field set from a string resource before either store is built or loaded.
        AesDecryptor.decryptionKey = getResources().getString(R.string.path);
        channelManager = new ChannelRepository(getActivity());
        favoritesManager = new BookmarkStore(getActivity());

        // Load channels and favorites
        channelManager.load();
        // Both loads run on the task's worker thread; rows are built only after they return, in
        // onPostExecute.
        favoritesManager.load();

        // A screen left during the load stops here, before the ads and receivers that its
        // onDestroy would no longer release.
        if (!isAdded()) return;
        MobileAds.initialize(requireActivity(),
                LeanbackBrowseFragment::onMobileAdsInitialized);

        // Register play video receiver
        playVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                playSelectedChannel();
            }
        };
        IntentFilter playVideoFilter = new IntentFilter("playVideo");
        // Registered on the fragment's context; onDestroy releases it.
        ContextCompat.registerReceiver(getContext(), playVideoReceiver,
                playVideoFilter, ContextCompat.RECEIVER_EXPORTED);

        // Register update row receiver
        updateRowReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFavoritesRow();
            }
        };
        IntentFilter updateRowFilter = new IntentFilter("updateRowUi");
        ContextCompat.registerReceiver(getContext(), updateRowReceiver,
                updateRowFilter, ContextCompat.RECEIVER_EXPORTED);

        // Init ad manager
        adManager = new InterstitialLoader(getContext());
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        Context context = getContext();
        if (context != null) {
            setBadgeDrawable(ContextCompat.getDrawable(context, R.drawable.banner_corner));
            setSearchAffordanceColor(ContextCompat.getColor(context, R.color.colorYellowTV));
            setBrandColor(ContextCompat.getColor(context, R.color.colorGreyText));
        }
    }

    private static void onMobileAdsInitialized(InitializationStatus status) {
        // Called when initialization completes
    }

    private void loadRows() {
        // channelManager is null until loadData assigns it, and then no rows are added.
        if (channelManager == null) return;
        // The bookmarks row goes in first, at index 0, where refreshFavoritesRow expects it.
        rowsAdapter.add(createFavoritesRow());

        // Create rows by genre
        for (String genre : ChannelRepository.channelsByGenre.keySet()) {
            ArrayObjectAdapter genreAdapter = new ArrayObjectAdapter(cardPresenter);
            for (Channel channel : ChannelRepository.channelsByGenre.get(genre)) {
                genreAdapter.add(channel);
            }
            HeaderItem genreHeader = new HeaderItem(1, genre);
            rowsAdapter.add(new ListRow(genreHeader, genreAdapter));
        }

        setAdapter(rowsAdapter);
    }

    private void playSelectedChannel() {
        // Does nothing before the first click or when the stored item is not a Channel.
        if (!(selectedItem instanceof Channel)) return;
        Channel channel = (Channel) selectedItem;

        try {
            Intent intent = new Intent(getActivity(), PlaybackActivity.class);
            // Put as a Parcelable; PlaybackFragment reads it back with getParcelableExtra under
            // the same Channel key.
            intent.putExtra("Channel", (android.os.Parcelable) channel);

            // Makes the card's main image a shared element, with the channel name as its
            // transition name.
            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(),
                    ((ImageCardView) selectedViewHolder.view).getMainImageView(),
                    channel.getName()
            ).toBundle();

            getActivity().startActivity(intent, options);

        } catch (Exception e) {
            // Any failure, such as a card view that is not an ImageCardView, is printed and
            // nothing opens.
            e.printStackTrace();
        }
    }

    private void setupBackground() {
        BackgroundManager backgroundManager = BackgroundManager.getInstance(getActivity());
        // Attached to the host window before a drawable is set.
        backgroundManager.attach(getActivity().getWindow());
        Drawable defaultBackground = getResources().getDrawable(R.drawable.default_background_tv);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        backgroundManager.setDrawable(defaultBackground);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemClickListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // One try covers both receivers, so a failure on the first skips the second.
        try {
            if (playVideoReceiver != null) {
                getContext().unregisterReceiver(playVideoReceiver);
            }
            if (updateRowReceiver != null) {
                getContext().unregisterReceiver(updateRowReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshFavoritesRow() {
        // Replaces position 0, the bookmarks row that loadRows added first, then marks every row
        // as changed.
        rowsAdapter.replace(0, createFavoritesRow());
        rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called before the task starts, so it has run by the time loadData does.
        SecureHttpClient.configureSsl(getContext());

        new ChannelLoadTask().execute();
    }

    /**
     * doInBackground runs loadData off the main thread; onPostExecute then runs on the main thread
     * and uses the fields loadData filled.
     */
    private class ChannelLoadTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // hideProgressBar goes out before the UI is built; an exception prints and skips the
            // rest of these steps.
            try {
                // Hide progress bar
                Context context = getActivity();
                if (context != null) {
                    context.sendBroadcast(new Intent("hideProgressBar"));
                }
                // Setup UI
                setupUi();
                loadRows();
                setupBackground();
                setupEventListeners();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadData();
            return null;
        }
    }


    private final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(
                Presenter.ViewHolder itemViewHolder,
                Object item, RowPresenter.ViewHolder rowHolder,
                Row row
        ) {
            // Store selected values
            selectedViewHolder = itemViewHolder;
            selectedItem = item;
            // Example: clicks 1 to 3 play at once; click 4 shows a loaded interstitial and plays
            // nothing, or plays when none is loaded; click 5 plays again.
            clickCount++;
            // Show interstitial ad every 4 clicks
            if (clickCount % 4 == 0) {
                if (adManager.interstitialAd != null) {
                    adManager.interstitialAd.show(requireActivity());

                    // Restart the activity once the interstitial has had time to show
                    Handler restartHandler = new Handler(Looper.getMainLooper());
                    // This path does not play the channel; the host activity restarts 9000 ms
                    // later.
                    restartHandler.postDelayed(()-> restartActivity(), 9000);
                }
                else {
                    playSelectedChannel();
                }
            } else {
                playSelectedChannel();
            }
        }

        /**
         * CLEAR_TOP with SINGLE_TOP reuses the host activity if it is in the task and closes
         * anything above it. Nothing restarts once the screen has been left.
         */
        private void restartActivity() {
            if (getContext() == null) return;
            Intent intent = new Intent(getContext(), getContext().getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
        }
    }
}
