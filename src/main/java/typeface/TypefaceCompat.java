package typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LruCache;
import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry;
import androidx.core.content.res.ResourcesCompat.FontCallback;
import androidx.core.provider.FontsContractCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Implementation classes are selected by SDK level, so this class uses newer APIs without per-call
 * checks.
 */
@SuppressLint("NewApi")
public class TypefaceCompat {

    private static final LruCache<String, Typeface> typefaceCache;
    private static final TypefaceCompatBaseImpl impl;

    static {
        // Chosen once at class load, newest level first. On API 24–25 the API 24 implementation is
        // used only if its factory is available; otherwise those levels fall through to the API 21
        // one.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new TypefaceCompatApi29Impl();
        } else if (Build.VERSION.SDK_INT >= 28) {
            impl = new TypefaceCompatApi28Impl();
        } else if (Build.VERSION.SDK_INT >= 26) {
            impl = new TypefaceCompatApi26Impl();
        } else if (Build.VERSION.SDK_INT >= 24
                && TypefaceCompatApi24Impl.isFactoryAvailable()) {
            impl = new TypefaceCompatApi24Impl();
        } else if (Build.VERSION.SDK_INT >= 21) {
            impl = new TypefaceCompatApi21Impl();
        } else {
            impl = new TypefaceCompatBaseImpl();
        }
        typefaceCache = new LruCache<>(16);
    }

    /**
     * Create a Typeface instance from the given typeface and style.
     *
     * @param context A context; must not be null
     * @param typeface The typeface to derive from
     * @param style Text style to apply
     * @return Created Typeface
     */
    public static Typeface createTypeface(Context context,
            Typeface typeface, int style) {

        // Checked on every API level, although only the pre-21 fallback path actually reads the
        // context.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // If the fallback yields null, the platform Typeface.create below is still tried, so
        // callers get a result either way.
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21, try the system fallback first.
            final Typeface result = createFromSystemFallback(context, typeface, style);
            if (result != null) {
                return result;
            }
        }
        return Typeface.create(typeface, style);
    }
    /**
     * Creates a Typeface from an array of font infos.
     *
     * @param context Context
     * @param signal A cancellation signal to connect with created Typeface
     * @param fonts An array of font infos to create Typeface
     * @param style The desired text style
     * @return Created Typeface object, returns null if create request is failed.
     */
    public static Typeface createFromFontInfo(Context context,
            CancellationSignal signal, FontInfo[] fonts, int style) {
        return impl.createFromFontInfo(context, signal, fonts, style);
    }

    /**
     * Create a Typeface from a font family resource entry and cache it under the resource key.
     *
     * @param context A context to create Typeface
     * @param files A font family entry to create Typeface
     * @param resources A resources instance to create Typeface
     * @param id A resource id, used for the cache key
     * @param style The desired text style
     * @param callback A retrieval callback, may be null
     * @param handler A handler to run the retrieval callback
     * @param isRequestFromLayoutInflator true if this request is from layout inflator.
     * @return The created Typeface or null if loading the fonts fails.
     */
    public static Typeface createFromResourcesFamily(Context context,
            FamilyResourceEntry files, Resources resources, int id, int style,
            FontCallback callback, Handler handler,
            boolean isRequestFromLayoutInflator) {
        Typeface typeface = null;

        if (files instanceof ProviderResourceEntry) {
            final ProviderResourceEntry providerEntry = (ProviderResourceEntry) files;
            // Check if this can be resolved with System Font Cache (core 1.3.2 names no family).
            typeface = createFromSystemFamily(null);
            // A system-font hit returns before the cache write at the end, so it is never stored
            // under the resource key.
            if (typeface != null) {
                if (callback != null) callback.callbackSuccessAsync(typeface, handler);
                return typeface;
            }
            // Inflater requests block only when getFetchStrategy() is 0. Other requests block only
            // when there is no callback to deliver the result to.
            final boolean isBlocking = isRequestFromLayoutInflator
                    ? providerEntry.getFetchStrategy() == 0
                    : callback == null;

            // The timeout from getTimeout() applies only to inflater requests; all others pass -1.
            int timeout = isRequestFromLayoutInflator
                    ? providerEntry.getTimeout()
                    : -1;

            final Handler newHandler =
                    handler == null ? new Handler(Looper.getMainLooper()) : handler;
            typeface = FontsContractCompat.getFontSync(context, providerEntry.getRequest(),
                    callback, newHandler, isBlocking, timeout, style);

        } else {
            // Any other entry is cast to FontFamilyFilesResourceEntry, so another subtype throws
            // ClassCastException here.
            typeface = impl.createFromResourcesFamily(context, (FontFamilyFilesResourceEntry) files,
                    resources, style);
            if (callback != null) {
                if (typeface != null) {
                    callback.callbackSuccessAsync(typeface, handler);
                } else {
                    // Failure is reported to the callback with reason -3.
                    callback.callbackFailAsync(
                            FontRequestCallback.FAIL_REASON_FONT_LOAD_ERROR, handler);
                }
            }
        }
        // Only non-null results are cached, so a failed load is retried on the next request.
        if (typeface != null) {
            typefaceCache.put(createResourceKey(resources, id, style), typeface);
        }
        return typeface;
    }

    /**
     * Create Typeface from the font file associated with the given resource id and cache it.
     *
     * @param context A context to create Typeface
     * @param resources A resources instance to be used to access fonts
     * @param id A font file resource ID to be used.
     * @param path A font path associated with the resources.
     * @param style The desired text style
     * @return The created Typeface or null if loading the font fails.
     */
    public static Typeface createFromResourcesFontFile(
            Context context, Resources resources, int id,
            String path, int style) {
        final Typeface typeface = impl.createFromResourcesFontFile(
                context, resources, id, path, style);
        if (typeface != null) {
            final String key = createResourceKey(resources, id, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    private static String createResourceKey(Resources resources, int id, int style) {
        // Example: package "app", id 2131230720, style 1 gives "app-2131230720-1". The same id
        // with a different style is a separate entry. An unknown id throws
        // Resources.NotFoundException.
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }

    // Returns the cached Typeface for the resource, or null.
    public static Typeface getCached(Resources resources, int id, int style) {
        final String key = createResourceKey(resources, id, style);
        return typefaceCache.get(key);
    }

    private static Typeface createFromSystemFallback(Context context,
            Typeface typeface, int style) {
        final FontFamilyFilesResourceEntry files = impl.getFontFamilyFiles(typeface);
        // A null result means no family files exist for this typeface, and the caller falls back
        // to Typeface.create.
        if (files == null) {
            // We are not able to create Typeface via system fallback for the giving font.
            return null;
        }

        // Create Typeface from the system fallback font.
        return impl.createFromResourcesFamily(context, files, context.getResources(), style);
    }

    // Checks if this can be resolved with System Font Cache.
    private static Typeface createFromSystemFamily(String family) {
        // A null or empty family skips the lookup entirely.
        if (family == null || family.isEmpty()) return null;
        final Typeface current = Typeface.create(family, Typeface.NORMAL);
        final Typeface fallback = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // A family the system does not know resolves to the default typeface, so equality with the
        // default is treated as a miss.
        if (current == null || current.equals(fallback)) return null;
        return current;
    }



    /**
     * Forwards font request results to a font callback.
     */
    public static class FontCallbackWrapper extends FontRequestCallback {
        private FontCallback callback;

        public FontCallbackWrapper(FontCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            if (callback != null) {
                callback.onFontRetrievalFailed(reason);
            }
        }

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            if (callback != null) {
                callback.onFontRetrieved(typeface);
            }
        }
    }
}
