/*
 * Exercises TypefaceCompat with a real font under native graphics. The font is copied from the
 * test resources into the cache dir so it has a file Uri. From it the test builds bold and italic
 * typefaces and checks that a file that cannot be opened gives null. It also checks that
 * createTypeface rejects a null context, and that an empty resource family reports failure to its
 * callback.
 */
package typeface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.content.res.ResourcesCompat.FontCallback;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** TypefaceCompat from a font file (a font Robolectric's native runtime ships), its style and failures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceCompatTest {
    @Test
    public void typefaceFromFontFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "clock.ttf");
        try (InputStream in = getClass().getResourceAsStream("/fonts/AndroidClock.ttf")) {
            // REPLACE_EXISTING lets the copy succeed when the file is already there from an
            // earlier run.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Weight 400 and not italic describe the single font file; the requested style then
        // decides the result.
        FontInfo[] fonts = {new FontInfo(Uri.fromFile(file), 0, 400, false, 0)};
        Typeface bold = TypefaceCompat.createFromFontInfo(context, null, fonts, Typeface.BOLD);
        // Asking for BOLD from a weight-400 font gives weight 700, while ITALIC keeps 400 and
        // turns italic on.
        assertEquals(700, bold.getWeight());
        assertFalse(bold.isItalic());
        Typeface italic = TypefaceCompat.createFromFontInfo(context, null, fonts, Typeface.ITALIC);
        assertEquals(400, italic.getWeight());
        assertTrue(italic.isItalic());
        // A font that cannot be opened is left out: no font, no typeface.
        FontInfo[] missing = {new FontInfo(Uri.fromFile(new File(file + ".none")), 0, 400, false, 0)};
        assertNull(TypefaceCompat.createFromFontInfo(context, null, missing, Typeface.NORMAL));

        assertTrue(TypefaceCompat.createTypeface(context, Typeface.DEFAULT, Typeface.BOLD).isBold());
        assertThrows(IllegalArgumentException.class, () -> TypefaceCompat.createTypeface(null, Typeface.DEFAULT, 0));

        // A family with no loadable font reports reason -3 to the callback, through the main looper.
        int[] failed = {0};
        FontCallback callback = new FontCallback() {
            @Override public void onFontRetrieved(Typeface typeface) { failed[0] = 1; }
            @Override public void onFontRetrievalFailed(int reason) { failed[0] = reason; }
        };
        assertNull(TypefaceCompat.createFromResourcesFamily(context,
                new FontFamilyFilesResourceEntry(new FontFileResourceEntry[0]), context.getResources(), 0,
                Typeface.NORMAL, callback, null, false));
        // The failure is delivered through the main looper, so failed[0] only changes after
        // idling; a retrieved font would set it to 1 instead.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-3, failed[0]);
    }
}
