/*
 * Makes an opacity-adjusted copy of a bitmap. Companion methods scale a bitmap, turn it into
 * Base64 PNG text and back, and convert dp to pixels by delegating to AlertUtils.
 */
package drarovel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {
    public static final Companion companion = new Companion();

    /**
     * Returns a copy drawn with the given alpha, from 0 (transparent) to 255 (as is).
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int alpha) {
        // The copy is always ARGB_8888 and the source's size, whatever the source's configuration,
        // so it has an alpha channel to hold the reduced opacity.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The paint's alpha scales every source pixel; 128 on an opaque pixel gives about half
        // opacity.
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(bitmap, 0f, 0f, paint);
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        /**
         * PNG bytes in Base64, the text stored in the database; decodeBitmap reverses it.
         */
        public final String bitmapToString(Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // DEFAULT inserts line breaks, which decode with DEFAULT accepts.
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }

        public final Bitmap decodeBitmap(String encoded) {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // Returns null when the bytes are not an image. Text that is not valid Base64 makes
            // decode throw IllegalArgumentException.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        public final int dpToPx(Context context, int dp) {
            return AlertUtils.Companion.dpToPx(context, dp);
        }
    }
}
