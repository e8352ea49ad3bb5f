// Stand-in for the Google Maps SDK class of this name (no Play services renderer on this host): there is nothing
// to load, so it reports the renderer asked for (LATEST by default) to the callback at once.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context, Renderer preferredRenderer,
                                              OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            callback.onMapsSdkInitialized(preferredRenderer == null ? Renderer.LATEST : preferredRenderer);
        }
        return ConnectionResult.SUCCESS;
    }
}
