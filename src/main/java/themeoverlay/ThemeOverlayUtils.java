package themeoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayUtils {
    /**
     * Index order matters: readOverlayStyle reads 0 as android:theme and 1 as androidx.appcompat.R.attr.theme.
     */
    private static final int[] THEME_ATTRS = new int[] {android.R.attr.theme, androidx.appcompat.R.attr.theme};
    private static final int[] STYLE_ATTRS = new int[] {com.google.android.material.R.attr.materialThemeOverlay};

    /**
     * Returns 0 when neither attribute is set, which wrapContext treats as no extra style.
     */
    private static int readOverlayStyle(final Context context, final AttributeSet attrs) {
        int result = 0;

        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        final int resId1 = a.getResourceId(0, 0);
        final int resId2 = a.getResourceId(1, 0);
        a.recycle();

        // android.R.attr.theme is first and the library theme attribute second, so if the first value
        // is set (not 0), then use that. Otherwise, use the second one.
        if (resId1 != 0) {
            result = resId1;
        } else if (resId2 != 0) {
            result = resId2;
        }

        return result;
    }

    /**
     * Resolves materialThemeOverlay from the view attributes, then defStyleAttr, then defStyleRes; 0 when none
     * sets it.
     */
    private static int readStyleResource(final Context context, final AttributeSet attrs,
                                         final int defStyleAttr, final int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        final int overlayResId = a.getResourceId(0, 0);
        a.recycle();

        return overlayResId;
    }

    /**
     * Wraps the <code>base</code> {@link Context} with a {@link ContextThemeWrapper} using the style
     * read from the overlay attribute, unless <code>base</code> already is a wrapper with that style.
     * <p>
     * A theme set through android:theme, or else through the library theme attribute, is applied on top.
     */
    public static Context wrapContext(final Context base, final AttributeSet attrs,
                                      final int defStyleAttr, final int defStyleRes) {
        Context wrappedContext = base;

        final int themeStyleId = readStyleResource(base, attrs, defStyleAttr, defStyleRes);
        // Skips wrapping when base already is a wrapper with this style, so a second identical
        // layer is never added.
        final boolean wrapperIsInner =
                base instanceof ContextThemeWrapper && ((ContextThemeWrapper) base).getThemeResId() == themeStyleId;

        // Zero means no overlay style was found; base is then returned unchanged.
        if (themeStyleId != 0 && !wrapperIsInner) {
            ContextThemeWrapper cw = new ContextThemeWrapper(base, themeStyleId);
            final int themeOverlayId = readOverlayStyle(base, attrs);

            if (themeOverlayId != 0) {
                // force=true lets the view theme replace values the overlay style already set.
                cw.getTheme().applyStyle(themeOverlayId, true);
            }

            wrappedContext = cw;
        }

        return wrappedContext;
    }


}
