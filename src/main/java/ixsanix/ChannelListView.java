/*
 * Builds the genre and channel screens as views created in code inside the linearLayoutChannels
 * container of a caller-supplied root view, coloured by the theme string read from default shared
 * preferences when the instance is made. refresh and loadGenres start a background AsyncTask that
 * only posts back to the main looper, where buildGenreList or buildChannelList clears the
 * container and adds one clickable row and a 2px divider per genre or channel. A genre row opens
 * CurrentGenreActivity with that genre's channels. A channel row writes the stream into
 * AppConfig's static fields and broadcasts either a play or browser intent or an interstitial-ad
 * intent, with one static click counter choosing which. Each channel row's bookmark icon toggles
 * BookmarkStore and rebuilds the whole list.
 */
package ixsanix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.stream.BookmarkStore;

import com.bumptech.glide.Glide;
import com.talmetro.uatv.CurrentGenreActivity;
import com.talmetro.uatv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import catalog.AppConfig;
import catalog.Channel;

public class ChannelListView {
    /**
     * Static, so one count is shared by every instance and by both showAdOrPlayVideo and
     * showBrowserOrAd. Starting at 1, clicks 1 and 2 see 1 and 2 (not divisible by 3) and take the
     * normal path, and click 3 sees 3 and takes the ad path; the pattern then repeats.
     */
    private static int adCounter = 1;
    /**
     * Set on every buildChannelList call from the root view's tag and copied into
     * AppConfig.fromBookmarks when a channel is clicked.
     */
    private boolean bookmarksPage;
    private Context context;
    /**
     * Compared against R.string.light and R.string.dark throughout; any other value leaves
     * backgrounds and text colours at whatever the views already had.
     */
    private String currentTheme;

    public ChannelListView(Context context) {
        this.context = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Read only here, so a theme change takes effect only in a new instance; the default is
        // "light".
        currentTheme = sp.getString("current_theme", "light");
    }

    /**
     * Both branches advance the counter, so the count counts clicks rather than plays; on the ad
     * branch the playVideo broadcast is not sent.
     */
    private void showAdOrPlayVideo() {
        //каждый третий клик показываем рекламу, в остальных случаях запускаем видео
        if (adCounter % 3 == 0) {
            adCounter++;
            Intent intentAd = new Intent("showInterstitialAd");
            context.sendBroadcast(intentAd);
        } else {
            Intent intentPlayer = new Intent("playVideo");
            context.sendBroadcast(intentPlayer);
            adCounter++;
        }
    }

    /**
     * One row per map key, in the order the map iterates its keys; a key whose set is null gets no
     * row. The label shows the key and the number beside it is the set's size.
     */
    private void buildGenreList(Map<String, Set<Channel>> map, View rootView) {
        final LinearLayout linearLayout = rootView.findViewById(R.id.linearLayoutChannels);
        // Clearing first makes repeated calls replace the list instead of appending to it.
        linearLayout.removeAllViews();

        //в зависимости от выбранной темы меняем фон
        int backgroundColor = 0;
        // With a theme matching neither string the container keeps its existing background.
        if (currentTheme.equals(context.getResources().getString(R.string.light)))  {
            backgroundColor = ContextCompat.getColor(context.getApplicationContext(), R.color.colorWhite);
            linearLayout.setBackgroundColor(backgroundColor);
        }
        else if (currentTheme.equals(context.getResources().getString(R.string.dark)))  {
            backgroundColor = ContextCompat.getColor(context.getApplicationContext(), R.color.colorBlackBackGround);
            linearLayout.setBackgroundColor(backgroundColor);
        }
        int screenHeight = screenHeight();
        // Both heights come from the whole display in pixels, e.g. a 1920px-tall screen gives rows
        // of 274px and labels of 213px (integer division).
        int height = screenHeight / 7;
        int smallHeight = screenHeight / 9;

        if (map != null) {
            // The key list keeps the map's own iteration order, so rows are sorted only if the
            // map's keys iterate sorted.
            ArrayList<String> alphabetList = new ArrayList<String>(map.keySet());

            for (int i = 0; i < alphabetList.size(); i++) {
                final String currentGenre = alphabetList.get(i);

                Set<Channel> genresSet = map.get(currentGenre);
                if (genresSet != null) {
                    String countStr = String.valueOf(genresSet.size());

                    //переводим Set в HashMap
                    final HashMap<String, Channel> currentGenreMap = new HashMap<String, Channel>();
                    // Keyed by title, so two channels with the same title collapse into one entry
                    // (the later one iterated wins), while the count above still shows the full
                    // set size.
                    for (Channel channel : genresSet) {
                        currentGenreMap.put(channel.getTitle(), channel);
                    }

                    //для нажатия на один весь блок
                    final RelativeLayout relativeLayout = new RelativeLayout(context.getApplicationContext());
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    relativeLayout.setLayoutParams(linearLayoutParams);
                    relativeLayout.setClickable(true);
                    relativeLayout.setFocusable(true);
                    // The name and the count share this one params object, so both span the full
                    // width between the 60px margins and are told apart only by gravity: the name
                    // sits at the start and the count at the end.
                    RelativeLayout.LayoutParams paramsNamesGenres = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, smallHeight);
                    paramsNamesGenres.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramsNamesGenres.setMargins(60, 0, 60, 0);

                    //текст на каждом блоке
                    TextView currentTextView = new TextView(context.getApplicationContext());
                    currentTextView.setText(currentGenre);
                    currentTextView.setTypeface(null, Typeface.BOLD);
                    currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21); //размер в dp
                    currentTextView.setGravity(Gravity.START);
                    currentTextView.setLayoutParams(paramsNamesGenres);

                    //если тема СВЕТЛАЯ или ТЁМНАЯ
                    if (currentTheme.equals(context.getResources().getString(R.string.light)))
                        currentTextView.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                    else if (currentTheme.equals(context.getResources().getString(R.string.dark)))
                        currentTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                    // Replaces the START gravity set above, so the name is centred vertically.
                    currentTextView.setGravity(Gravity.CENTER_VERTICAL);

                    //цифра за текстом
                    TextView currentCountTextView = new TextView(context.getApplicationContext());
                    currentCountTextView.setText(countStr);
                    currentCountTextView.setTypeface(null, Typeface.BOLD);
                    currentCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21); //размер в dp
                    currentCountTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    currentCountTextView.setLayoutParams(paramsNamesGenres);
                    currentCountTextView.setTextColor(ContextCompat.getColor(context.getApplicationContext(), R.color.colorGreyLine));

                    //добавляем всё на экран
                    relativeLayout.addView(currentTextView);
                    relativeLayout.addView(currentCountTextView);
                    //делаем линия между каждым жанром
                    View line = new View(context.getApplicationContext());
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                    line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

                    // Row then divider, so the container alternates row and line for every genre.
                    linearLayout.addView(relativeLayout);
                    linearLayout.addView(line);

                    //нажатие на блок(берём весь блок и в зависимости от него открываем Activity)
                    relativeLayout.setOnClickListener(view -> openGenre(currentGenre, currentGenreMap, view));

                    //подсвечивание цветом при нажатии
                    attachTouchListener(relativeLayout);
                }
            }
        }
    }

    /**
     * Used for both genre and channel rows.
     */
    private void attachTouchListener(RelativeLayout relativeLayout) {

        //подсвечивание цветом при нажатии
        relativeLayout.setOnTouchListener((view, motionEvent) -> onGenreTouch(relativeLayout, view, motionEvent));
    }

    //закрываем поиск
    private void sendCloseSearch() {
        // Sends only the action string; what closes the search depends on whichever receiver
        // listens for it.
        Intent intent = new Intent("closeSearchView");
        context.sendBroadcast(intent);
    }

    private int screenHeight() {
        // Uses system resources, so this is the device display's height in pixels, not the height
        // of the root view.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * A square size (equal sides) counts as not wider.
     */
    private boolean isWider(int width, int height) {
        return width > height;
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * isBookmarked is a one-element array so the click lambda can flip state kept between clicks.
     * After BookmarkStore is updated the whole list is rebuilt, which recreates this row too.
     */
    private void toggleBookmark(boolean[] isBookmarked, Bitmap bmpImageBookmarkOn, ImageView imageViewBookmark, String currentChannelDescription, Bitmap bmImageBookmark, List<Channel> list, View rootView, View v) {
        // Flipping first means the branch below acts on the new state: true shows the filled icon
        // and stores the bookmark.
        isBookmarked[0] = !isBookmarked[0];
        if (isBookmarked[0]) {
            try {
                Glide.with(context).load(bmpImageBookmarkOn).into(imageViewBookmark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            postToast(currentChannelDescription+ " додано в закладки");
            // Keyed by the channel title, the same key buildChannelList checks with containsKey
            // when it picks each row's icon.
            BookmarkStore.setBookmark(currentChannelDescription, true);
        }
        else {
            try {
                Glide.with(context).load(bmImageBookmark).into(imageViewBookmark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            postToast(currentChannelDescription+ " видалено із закладок");
            BookmarkStore.setBookmark(currentChannelDescription, false);
        }
        // The rebuild re-reads BookmarkStore for every row and, on the bookmarks page, re-checks
        // whether the empty-bookmarks text shows.
        buildChannelList(list, rootView);
    }

    /**
     * The four AppConfig fields are written before the broadcast so whatever receives playVideo or
     * openInBrowser can read the chosen stream from them.
     */
    private void onChannelClick(String currentName, String currentUrl, String currentReferer, String currentType, View view) {
        AppConfig.fromBookmarks = bookmarksPage;
        AppConfig.currentName = currentName;
        AppConfig.streamUrl = currentUrl;
        AppConfig.referer = currentReferer;

        // A substring test: any type string that contains the browser label takes the browser
        // path.
        if (!currentType.contains(context.getResources().getString(R.string.browser)))
            showAdOrPlayVideo();
        else
            showBrowserOrAd();
    }

    /**
     * Handles focus moved by a keypad or remote. Focus gives the blue background; losing focus
     * gives black in the dark theme and plain white in the light theme or any other theme.
     */
    private void applyFocusColor(View v, boolean hasFocus) {
        //если нет фокуса, то цвет фона темы (в тёмной - чёрный, иначе белый), когда фокус - цвет голубой
        int backgroundColorFocus = hasFocus ? ContextCompat.getColor(context, R.color.colorBlueBackground)
                : currentTheme.equals(context.getResources().getString(R.string.dark)) ? ContextCompat.getColor(context, R.color.colorBlackBackGround) : Color.WHITE;
        v.setBackgroundColor(backgroundColorFocus);
    }

    /**
     * The HashMap goes in as a Serializable extra. The activity is started through the stored
     * context.
     */
    private void openGenre(String currentGenre, HashMap currentGenreMap, View v) {
        final Intent intent = new Intent(context.getApplicationContext(), CurrentGenreActivity.class);
        intent.putExtra("currentGenre", currentGenre);
        intent.putExtra("currentGenreMap", currentGenreMap);
        context.startActivity(intent);
    }

    /**
     * Returns true for every event, which keeps the row as the touch target and stops the normal
     * click handling. The click is instead raised by hand with performClick on ACTION_UP. DOWN
     * highlights the row (blue in light, grey in dark), UP restores the theme background before
     * clicking, and CANCEL restores it without clicking. With an unknown theme, DOWN and CANCEL
     * change nothing, but UP still clicks.
     */
    private boolean onGenreTouch(RelativeLayout relativeLayout, View view, MotionEvent motionEvent) {
        int colorSelectionDown = 0;
        int colorSelectionUp = 0;
        int colorSelectionCancel = 0;

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (currentTheme.equals(context.getResources().getString(R.string.light)))
                    colorSelectionDown = ContextCompat.getColor(context.getApplicationContext(), R.color.colorBlueBackground);
                else if (currentTheme.equals(context.getResources().getString(R.string.dark)))
                    colorSelectionDown = ContextCompat.getColor(context.getApplicationContext(), R.color.colorGreyText);
                else return true;

                relativeLayout.setBackgroundColor(colorSelectionDown);
                return true;
            case MotionEvent.ACTION_UP:
                if (currentTheme.equals(context.getResources().getString(R.string.light))) {
                    colorSelectionUp = ContextCompat.getColor(context.getApplicationContext(), R.color.colorWhite);
                    relativeLayout.setBackgroundColor(colorSelectionUp);
                }
                else if (currentTheme.equals(context.getResources().getString(R.string.dark))) {
                    colorSelectionUp = ContextCompat.getColor(context.getApplicationContext(), R.color.colorBlackBackGround);
                    relativeLayout.setBackgroundColor(colorSelectionUp);
                }
                view.performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (currentTheme.equals(context.getResources().getString(R.string.light)))
                    colorSelectionCancel = ContextCompat.getColor(context.getApplicationContext(), R.color.colorWhite);
                else if (currentTheme.equals(context.getResources().getString(R.string.dark)))
                    colorSelectionCancel = ContextCompat.getColor(context.getApplicationContext(), R.color.colorBlackBackGround);
                else return true;

                relativeLayout.setBackgroundColor(colorSelectionCancel);
                return true;
        }

        // Other actions such as ACTION_MOVE are consumed with no colour change.
        return true;
    }

    /**
     * Rows follow the order of map.values(); a null map leaves the screen untouched.
     */
    private void showChannels(Map<String, Channel> map, View rootView) {
        if (map != null) {
            buildChannelList(new ArrayList<>(map.values()), rootView);
        }
    }

    private void postShowChannels(Map<String, Channel> map, View rootView) {
        // Posted to the main looper because the build changes views, and the caller runs on an
        // AsyncTask background thread.
        new Handler(Looper.getMainLooper()).post(() -> showChannels(map, rootView));
    }

    private void buildGenreListIfNotNull(Map<String, Set<Channel>> map, View rootView) {
        if (map != null) {
            buildGenreList(map, rootView);
        }
    }

    /**
     * Same main-looper hand-off as postShowChannels, for the genre list.
     */
    private void postBuildGenreList(Map<String, Set<Channel>> map, View rootView) {
        new Handler(Looper.getMainLooper()).post(() -> buildGenreListIfNotNull(map, rootView));
    }

    private void postToast(String message) {
        new Handler(Looper.getMainLooper()).post(()-> showToast(message));
    }

    /**
     * Shares adCounter with showAdOrPlayVideo. For example, after two stream clicks a browser
     * click sees 3 and broadcasts the ad-before-browser intent.
     */
    private void showBrowserOrAd() {
        //каждый третий клик показываем рекламу перед браузером, в остальных случаях открываем в браузере
        if (adCounter % 3 == 0) {
            adCounter++;
            Intent intent = new Intent("showInterstitialAdBeforeBrowser");
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("openInBrowser");
            context.sendBroadcast(intent);
            adCounter++;
        }
    }

    /**
     * Public and works on the calling thread, so a direct caller must already be on the main
     * thread. The root view must contain linearLayoutChannels and currentFragment, and on the
     * bookmarks page also textBookmarks.
     */
    public void buildChannelList(final List<Channel> listChannelsForCurrentGenre, View rootView) {
        if (rootView == null) return;

        final LinearLayout linearLayout = rootView.findViewById(R.id.linearLayoutChannels);
        linearLayout.removeAllViews();

        //фон страницы в зависимости от темы
        LinearLayout linearLayoutFragment = rootView.findViewById(R.id.currentFragment);
        int backgroundColor = 0;
        if (currentTheme.equals(context.getResources().getString(R.string.light))) {
            backgroundColor = ContextCompat.getColor(context, R.color.colorWhite);
            linearLayoutFragment.setBackgroundColor(backgroundColor);
        }
        else if (currentTheme.equals(context.getResources().getString(R.string.dark))) {
            backgroundColor = ContextCompat.getColor(context, R.color.colorBlackBackGround);
            linearLayoutFragment.setBackgroundColor(backgroundColor);
        }

        // Only a tag whose string is exactly "bookmarks_page" marks the bookmarks page; a missing
        // tag means an ordinary channel list.
        if (rootView.getTag() != null && rootView.getTag().toString().equals("bookmarks_page"))
            bookmarksPage = true;
        else bookmarksPage = false;

        if (bookmarksPage) {
            TextView textBookmarks = rootView.findViewById(R.id.textBookmarks);
            textBookmarks.setTextColor(ContextCompat.getColor(context, R.color.colorTextView));

            // With no bookmarks, the empty-state text shows and a closeVideo broadcast is sent on
            // every rebuild.
            if (BookmarkStore.bookmarks.isEmpty()) {
                textBookmarks.setVisibility(View.VISIBLE);
                context.sendBroadcast(new Intent("closeVideo"));
            }
            else textBookmarks.setVisibility(View.GONE);
        }

        // The three icons are decoded once per build and shared by every row.
        Bitmap bmImageBookmark = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bookmark_off);
        Bitmap bmpImageBookmarkOn = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bookmark_on);
        Bitmap bmpImageIconBrowser = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.browser_icon);

        int screenWidth = screenWidth();
        int screenHeight = screenHeight();
        int height = screenHeight / 7;
        // On a 1080×1920 portrait screen this gives rows of 274px, logo boxes of 216×213px, a 96px
        // bookmark icon (213/2.2 = 96.8, truncated) and a 92px browser icon.
        int widthImageView = screenWidth / 5;
        int heightPictureViewLayout = screenHeight / 9;
        int heightPicture2ViewLayout = (int) (heightPictureViewLayout / 2.2);
        // On a wider-than-tall screen the bookmark icon uses a larger share, e.g. 1920×1080 gives
        // a logo height of 120px and an 80px icon instead of 54px.
        if (isWider(screenWidth, screenHeight)) heightPicture2ViewLayout = (int) (heightPictureViewLayout / 1.5);
        int heightImageIconBrowser = (int) (heightPictureViewLayout / 2.3);
        String nameDrawable = "";
        for (Channel channel: listChannelsForCurrentGenre) {
            String currentChannelName = channel.getTitle();
            String currentName = channel.getName();
            final String currentType = channel.getType();

            nameDrawable = channel.getImageName();
            // getIdentifier returns 0 when the package has no drawable with that name.
            int cellImage = context.getResources().getIdentifier(nameDrawable, "drawable", context.getApplicationInfo().packageName);
            String currentUrl = channel.getUrl();
            String currentReferer = channel.getReferer();

            //для нажатия на один весь блок
            RelativeLayout relativeLayout = new RelativeLayout(context);
            final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, height);
            relativeLayout.setLayoutParams(linearLayoutParams);
            relativeLayout.setClickable(true);
            relativeLayout.setFocusable(true);

            //блок с картинкой
            RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(widthImageView,
                    heightPictureViewLayout); //width, height
            paramsImageView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            paramsImageView.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsImageView.setMargins(30, 30, 20, 30);
            ImageView pictureViewLayout = new ImageView(context);
            // Ids from resources let the RIGHT_OF and LEFT_OF rules below point at these views;
            // each row has its own RelativeLayout, so the same ids repeat safely across rows.
            pictureViewLayout.setId(R.id.pictureViewLayout);
            pictureViewLayout.setLayoutParams(paramsImageView);

            try {
                Glide.with(context).load(cellImage).fitCenter().into(pictureViewLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //блок с иконкой Добавить
            RelativeLayout.LayoutParams paramsImageView2 = new RelativeLayout.LayoutParams(heightPicture2ViewLayout,
                    heightPicture2ViewLayout); //width, height
            paramsImageView2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsImageView2.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsImageView2.rightMargin = 25;

            ImageView picture2ViewLayout = new ImageView(context);
            picture2ViewLayout.setId(R.id.picture2ViewLayout);
            picture2ViewLayout.setLayoutParams(paramsImageView2);
            picture2ViewLayout.setClickable(true);
            picture2ViewLayout.setFocusable(true);
            boolean[] isBookmarked = {false};

            Bitmap img = bmImageBookmark;

            // The starting state comes from BookmarkStore by title, matching the key
            // toggleBookmark writes.
            if (BookmarkStore.bookmarks.containsKey(channel.getTitle())) {
                isBookmarked[0] = !isBookmarked[0];
                img = bmpImageBookmarkOn;
            }

            try {
                Glide.with(context).load(img).into(picture2ViewLayout);
            }
            catch (Exception x){
                x.printStackTrace();
            }

            picture2ViewLayout.setOnClickListener(v->{
                toggleBookmark(isBookmarked, bmpImageBookmarkOn, picture2ViewLayout, currentChannelName, bmImageBookmark, listChannelsForCurrentGenre, rootView, v);
            });

            // Text width is the screen width minus two logo widths, e.g. 1080 − 2×216 = 648px.
            RelativeLayout.LayoutParams paramsTextView = new RelativeLayout.LayoutParams(screenWidth() - (widthImageView * 2), RelativeLayout.LayoutParams.WRAP_CONTENT); //width, height
            paramsTextView.addRule(RelativeLayout.RIGHT_OF, pictureViewLayout.getId());
            paramsTextView.addRule(RelativeLayout.CENTER_VERTICAL);

            //для описания и подписи
            LinearLayout linearLayoutImageView = new LinearLayout(context);
            linearLayoutImageView.setOrientation(LinearLayout.VERTICAL);
            linearLayoutImageView.setLayoutParams(paramsTextView);
            linearLayoutImageView.setGravity(Gravity.LEFT);

            //описание справа от картинки
            TextView descriptionTextView = new TextView(context);
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21); //размер в dp
            descriptionTextView.setTypeface(null, Typeface.BOLD);
            descriptionTextView.setGravity(Gravity.LEFT);
            descriptionTextView.setText(currentChannelName);

            //если тема СВЕТЛАЯ или ТЁМНАЯ
            if (currentTheme.equals(context.getResources().getString(R.string.light)))
                descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
            else if (currentTheme.equals(context.getResources().getString(R.string.dark)))
                descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

            //иконка для каналов, которые открываются в браузере
            RelativeLayout.LayoutParams paramsImageViewIconBrowser = new RelativeLayout.LayoutParams(heightImageIconBrowser,
                    heightImageIconBrowser); //width, height
            // Placed left of the bookmark icon, but added to the row only for browser-type
            // channels, as checked below.
            paramsImageViewIconBrowser.addRule(RelativeLayout.LEFT_OF, picture2ViewLayout.getId());
            paramsImageViewIconBrowser.addRule(RelativeLayout.CENTER_VERTICAL);
            ImageView imageViewIconBrowser = new ImageView(context);
            imageViewIconBrowser.setLayoutParams(paramsImageViewIconBrowser);
            try {
                Glide.with(context).load(bmpImageIconBrowser).into(imageViewIconBrowser);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //текст под описанием на экране с картинками
            TextView subtitleTextView = new TextView(context);
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); //размер в dp
            subtitleTextView.setGravity(Gravity.START);
            subtitleTextView.setTextColor(Color.GRAY);
            subtitleTextView.setText(currentType);

            linearLayoutImageView.addView(descriptionTextView);
            linearLayoutImageView.addView(subtitleTextView);
            relativeLayout.addView(pictureViewLayout);
            relativeLayout.addView(linearLayoutImageView);

            // The same substring test as onChannelClick, so the icon appears exactly on rows that
            // open in the browser.
            if (currentType.contains(context.getResources().getString(R.string.browser)))
                relativeLayout.addView(imageViewIconBrowser);

            relativeLayout.addView(picture2ViewLayout);

            //делаем линию между каждым каналом
            View line = new View(context);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            linearLayout.addView(relativeLayout);
            linearLayout.addView(line);

            //нажатие на блок(берём весь блок и в зависимости от него проигрываем трансляцию)
            relativeLayout.setOnClickListener(v -> onChannelClick(currentName, currentUrl, currentReferer, currentType, v));

            //подсвечивание цветом при нажатии
            attachTouchListener(relativeLayout);

            //если не сенсорный переключатель
            relativeLayout.setOnFocusChangeListener((v, hasFocus) -> applyFocusColor(v, hasFocus));
        }
    }

    public void loadGenres(View rootView, Map<String, Channel> currentGenresMap) {
        if (rootView == null) return;
        // The background task only posts back to the main looper, so the list itself is built on
        // the UI thread from the map's values.
        AsyncTask.execute(() -> postShowChannels(currentGenresMap, rootView));
    }

    //закрываем поиск и строим список жанров
    public void refresh(View rootView, Map<String, Set<Channel>> map) {
        // The close-search broadcast is sent even when rootView is null, because it comes before
        // the null check.
        sendCloseSearch();

        if (rootView == null) return;
        AsyncTask.execute(() -> postBuildGenreList(map, rootView));
    }
}
