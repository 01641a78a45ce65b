/*
 * Checks that wrapContext wraps a context in the material theme overlay named in the attributes,
 * and returns the given context unchanged when no overlay is set.
 */
package themeoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.talmetro.uatv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayUtilsTest {

    @Test
    public void wrapsWithTheOverlayStyleOnlyWhenOneIsSet() {
        Context base = RuntimeEnvironment.getApplication();
        // Both the material overlay and android:theme are set; the expected result shows that the
        // material overlay is the style used.
        AttributeSet overlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
                .build();
        Context wrapped = ThemeOverlayUtils.wrapContext(base, overlay, 0, 0);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());

        // With no attributes, the very same context object must come back, not a new wrapper.
        assertSame(base, ThemeOverlayUtils.wrapContext(base, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
