package com.mivalix.drarovel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;

import app.map.SettingsFragment;
import drarovel.util.AlertUtils;

import com.mivalix.drarovel.App;
import com.mivalix.drarovel.R;

import app.util.d_2;
import app.util.f_2;

public final class SettingsActivity extends e_2 {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(Context context) {
            f_2.e(context, "context");
            // NEW_TASK allows callers to start this from a non-activity context, such as the
            // Application.
            Intent flags = new Intent(context, SettingsActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            f_2.d(flags, "Intent(context, Settings…t.FLAG_ACTIVITY_NEW_TASK)");
            return flags;
        }

        public Companion(d_2 defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        androidx.core.app.a_2.e(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Apply the saved night mode before the activity is created
        int i = (Integer) AlertUtils.companion
                .getPreference(App.companion.getInstance(), "drarovelPrefs", "prefNightModeIdx", 0);
        // The stored index selects an entry of dark_theme_values. An out-of-range index or a
        // non-numeric entry throws before super.onCreate runs.
        String str = getResources().getStringArray(R.array.dark_theme_values)[i];
        f_2.d(str, "resources.getStringArray…eme_values)[nightModeIdx]");
        androidx.appcompat.app.f_2.G(Integer.parseInt(str));
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is installed only when the layout has one. The action bar calls that follow
        // are each null-checked.
        if (toolbar != null) {
            S(toolbar);
        }
        a_2 actionBar = L();
        if (actionBar != null) {
            actionBar.r(true);
        }
        a_2 supportActionBar = L();
        if (supportActionBar != null) {
            supportActionBar.v("Settings");
        }
        SettingsFragment settingsFragment = new SettingsFragment();
        // The container must exist in activity_settings, or the transaction cannot place the
        // fragment.
        C().i().n(R.id.container, settingsFragment).g();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
