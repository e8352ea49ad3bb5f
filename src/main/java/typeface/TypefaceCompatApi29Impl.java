/*
 * Builds one platform FontFamily from every font that opens, whether from a provider's descriptors
 * or a resource family. It wraps the family with a CustomFallbackBuilder and a FontStyle derived
 * from the style bits. add starts the builder on the first font and appends the later ones, so a
 * builder still null means no font opened, and build then returns null. A single resource file
 * becomes a one-font family styled as the font itself.
 */
package typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.IOException;

/**
 * API 29 on: every font of a family goes into one platform FontFamily, and the typeface picks
 * the one closest to the style; fonts are read in place, without a copy.
 */
class TypefaceCompatApi29Impl extends TypefaceCompatApi28Impl {
    @Override
    Typeface createFromFontInfo(Context context, CancellationSignal signal, FontInfo[] fonts,
            int style) {
        // Stays null until the first font opens.
        FontFamily.Builder family = null;
        for (FontInfo font : fonts) {
            try (ParcelFileDescriptor pfd =
                    context.getContentResolver().openFileDescriptor(font.getUri(), "r", signal)) {
                // Without a descriptor this font is skipped and the loop goes on.
                if (pfd == null) continue;
                // A slant of 0 is upright. Unlike the API 26 loader, the collection index is
                // passed on.
                family = add(family, new Font.Builder(pfd).setWeight(font.getWeight())
                        .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC : 0)
                        .setTtcIndex(font.getTtcIndex()).build());
            } catch (IOException e) {
                // this font is left out
            }
        }
        return build(family, style);
    }

    @Override
    Typeface createFromResourcesFamily(Context context, FontFamilyFilesResourceEntry entry,
            Resources resources, int style) {
        FontFamily.Builder family = null;
        for (FontFileResourceEntry file : entry.getEntries()) {
            try {
                family = add(family, new Font.Builder(resources, file.getResourceId())
                        .setWeight(file.getWeight())
                        .setSlant(file.isItalic() ? FontStyle.FONT_SLANT_ITALIC : 0)
                        .setTtcIndex(file.getTtcIndex())
                        .setFontVariationSettings(file.getVariationSettings()).build());
            } catch (IOException e) {
                // this font is left out
            }
        }
        return build(family, style);
    }

    @Override
    Typeface createFromResourcesFontFile(Context context, Resources resources, int id,
            String path, int style) {
        try {
            // path and style are not used. The typeface takes its style from the font itself.
            Font font = new Font.Builder(resources, id).build();
            return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(font).build())
                    .setStyle(font.getStyle()).build();
        } catch (IOException e) {
            return null;
        }
    }

    private static FontFamily.Builder add(FontFamily.Builder family, Font font) {
        // The first font starts a new builder; every later font is appended to it.
        return family == null ? new FontFamily.Builder(font) : family.addFont(font);
    }

    private static Typeface build(FontFamily.Builder family, int style) {
        // Bit BOLD chooses weight 700 over 400, and bit ITALIC chooses the italic slant. For
        // example, Typeface.BOLD_ITALIC gives FontStyle(700, italic).
        return family == null ? null : new Typeface.CustomFallbackBuilder(family.build())
                .setStyle(new FontStyle((style & Typeface.BOLD) != 0 ? 700 : 400,
                        (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : 0))
                .build();
    }
}
