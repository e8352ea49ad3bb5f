/*
 * Shows a settings screen hosting SettingsFragment under a toolbar, first applying the saved night
 * mode the same way as the about screen. The toolbar is only installed when the layout has one,
 * the up arrow and subtitle are set if an action bar exists, and back navigation ends with a
 * transition-aware finish.
 */
package com.mivalix.drarovel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.map.SettingsFragment;
import drarovel.util.AlertUtils;

import com.mivalix.drarovel.App;
import com.mivalix.drarovel.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsActivity extends AppCompatActivity {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * NEW_TASK allows starting this activity from a non-Activity context.
         */
        public final Intent createIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, SettingsActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, Settings…t.FLAG_ACTIVITY_NEW_TASK)");
            return intent;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // ActivityCompat runs the activity's exit transition where the platform supports it, and
        // otherwise just finishes.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Apply the saved night mode before the activity is created
        int nightModeIdx = (Integer) AlertUtils.Companion
                .getPreference(App.companion.getInstance(), "drarovelPrefs", "prefNightModeIdx", 0);
        // The index defaults to 0 and must fall within dark_theme_values, whose entries must be
        // integer strings for parseInt below.
        String nightMode = getResources().getStringArray(R.array.dark_theme_values)[nightModeIdx];
        Intrinsics.checkNotNullExpressionValue(nightMode, "resources.getStringArray…eme_values)[nightModeIdx]");
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(nightMode));
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Without a toolbar in the layout the activity keeps whatever action bar its theme
        // provides, possibly none, which the null checks below allow for.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setSubtitle("Settings");
        }
        SettingsFragment settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();
    }

    @Override
    protected void onResume() {
        // Only delegates; no state is refreshed on resume.
        super.onResume();
    }
}
