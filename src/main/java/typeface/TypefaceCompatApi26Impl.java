/*
 * Overrides two loaders with Typeface.Builder. Of a provider's fonts, findBestInfo picks the one
 * closest to the style, which is opened as a read-only descriptor that the try block closes. From
 * a font file, a resource entry's weight, slant, collection index and variation settings are
 * applied when an entry is given. Other loaders keep the base class's cache-file copy.
 */
package typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.IOException;

/**
 * API 26 to 28: Typeface.Builder loads the font with its weight, slant, collection index and
 * variation settings; a provider's font is read straight from its file descriptor.
 */
class TypefaceCompatApi26Impl extends TypefaceCompatApi24Impl {
    @Override
    Typeface createFromFontInfo(Context context, CancellationSignal signal, FontInfo[] fonts,
            int style) {
        FontInfo font = findBestInfo(fonts, style);
        if (font == null) return null;
        try (ParcelFileDescriptor pfd =
                context.getContentResolver().openFileDescriptor(font.getUri(), "r", signal)) {
            // A null descriptor gives null. Only weight and slant are taken from the provider's
            // info.
            return pfd == null ? null : new Typeface.Builder(pfd.getFileDescriptor())
                    .setWeight(font.getWeight()).setItalic(font.isItalic()).build();
        } catch (IOException e) {
            // A failure to open or close the descriptor also gives null.
            return null;
        }
    }

    @Override
    Typeface createFromFile(File file, FontFileResourceEntry entry) {
        // With a null entry, as passed from the base class's font-info and single-file paths, the
        // file loads with its own settings.
        return entry == null ? new Typeface.Builder(file).build() : new Typeface.Builder(file)
                .setWeight(entry.getWeight()).setItalic(entry.isItalic())
                .setTtcIndex(entry.getTtcIndex())
                .setFontVariationSettings(entry.getVariationSettings()).build();
    }
}
