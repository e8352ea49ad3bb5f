/*
 * Records the running Application in a static field during onCreate so other code can reach it
 * without a Context.
 */
package com.mivalix.drarovel;

import android.app.Application;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application {
    private static App instance;
    public static final Companion companion = new Companion(null);

    /**
     * Returns null until onCreate has run.
     */
    public static final App getInstanceOrNull() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static final class Companion {
        private Companion() {
        }

        public final App getInstance() {
            App app = App.getInstanceOrNull();
            if (app != null) {
                return app;
            }
            // Throws when onCreate has not run yet, so the return below is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            return null;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
