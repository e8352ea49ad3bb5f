/*
 * Loads typefaces by copying the font bytes to a temporary file in the cache directory and reading
 * it with Typeface.createFromFile. Subclasses replace that last step or whole loaders. For a
 * provider's fonts or a resource family, distance picks the one font nearest the requested bold
 * and italic bits. Typefaces made from a resource family are kept with their family in a
 * concurrent map, which getFontFamilyFiles reads.
 */
package typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Below API 21: a font is copied to a file in the cache directory and loaded with
 * Typeface.createFromFile; of a family, the font closest to the style is loaded.
 */
class TypefaceCompatBaseImpl {
    /**
     * Entries are only ever added, keyed by the typeface returned.
     */
    private final Map<Typeface, FontFamilyFilesResourceEntry> families = new ConcurrentHashMap<>();

    // How far a font is from the style (bold 700 or 400, italic or not); the nearest wins.
    static int distance(int weight, boolean italic, int style) {
        // The weight gap counts twice and a slant mismatch adds 1, so any weight gap outweighs
        // slant. For BOLD, weight 700 upright scores 0, 700 italic scores 1 and 600 upright scores
        // 200.
        return Math.abs(weight - ((style & Typeface.BOLD) != 0 ? 700 : 400)) * 2
                + (italic == ((style & Typeface.ITALIC) != 0) ? 0 : 1);
    }

    static FontInfo findBestInfo(FontInfo[] fonts, int style) {
        FontInfo best = null;
        for (FontInfo font : fonts) {
            // The strict < keeps the first of several fonts at equal distance. An empty array
            // returns null.
            if (best == null || distance(font.getWeight(), font.isItalic(), style)
                    < distance(best.getWeight(), best.isItalic(), style)) best = font;
        }
        return best;
    }

    Typeface createFromFontInfo(Context context, CancellationSignal signal, FontInfo[] fonts,
            int style) {
        FontInfo font = findBestInfo(fonts, style);
        try {
            // The entry is null, so no resource settings apply. A missing file throws
            // FileNotFoundException, and a null stream fails inside createFromStream; both end as
            // null.
            return font == null ? null : createFromStream(context,
                    context.getContentResolver().openInputStream(font.getUri()), null);
        } catch (IOException e) {
            return null;
        }
    }

    Typeface createFromResourcesFamily(Context context, FontFamilyFilesResourceEntry family,
            Resources resources, int style) {
        FontFileResourceEntry best = null;
        for (FontFileResourceEntry entry : family.getEntries()) {
            if (best == null || distance(entry.getWeight(), entry.isItalic(), style)
                    < distance(best.getWeight(), best.isItalic(), style)) best = entry;
        }
        // A family with no entries gives null.
        if (best == null) return null;
        Typeface typeface =
                createFromStream(context, resources.openRawResource(best.getResourceId()), best);
        // Only successes are stored, since a concurrent map takes no null key.
        if (typeface != null) families.put(typeface, family);
        return typeface;
    }

    Typeface createFromResourcesFontFile(Context context, Resources resources, int id,
            String path, int style) {
        // The resource's bytes alone decide the typeface; path and style are not used.
        return createFromStream(context, resources.openRawResource(id), null);
    }

    // The family a typeface of createFromResourcesFamily was loaded from, or null.
    FontFamilyFilesResourceEntry getFontFamilyFiles(Typeface typeface) {
        return families.get(typeface);
    }

    // Copies the font to a cache file, loads it from there and deletes the file; null on failure.
    Typeface createFromStream(Context context, InputStream in, FontFileResourceEntry entry) {
        // Stays null if the temporary file cannot be made, so finally then deletes nothing.
        File file = null;
        try (InputStream input = in) {
            // Each call gets a unique name, so parallel loads never share a file.
            file = File.createTempFile(".font", null, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1. The stream is closed when the
                // outer try ends.
                for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            // The typeface is built before finally deletes the file.
            return createFromFile(file, entry);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (file != null) file.delete();
        }
    }

    Typeface createFromFile(File file, FontFileResourceEntry entry) {
        // The entry is ignored here; the API 26 loader applies it.
        return Typeface.createFromFile(file);
    }
}
