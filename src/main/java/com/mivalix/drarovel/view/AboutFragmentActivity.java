/*
 * Shows a screen hosting AboutFragment under a toolbar. Before the activity is created it reads a
 * saved index, maps it through a string array to a night-mode value and applies it. It then sets
 * up the toolbar with an up arrow and places the fragment in the container, and pressing up
 * behaves like back.
 */
package com.mivalix.drarovel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import app.map.AboutFragment;
import drarovel.util.AlertUtils;

import com.mivalix.drarovel.App;
import com.mivalix.drarovel.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AboutFragmentActivity extends AppCompatActivity {

    public static final AboutFragmentActivity.Companion companion = new AboutFragmentActivity.Companion(
            null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * NEW_TASK lets callers without an Activity, such as the Application context, start this
         * screen.
         */
        public final Intent createIntent(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, AboutFragmentActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, AboutFra…t.FLAG_ACTIVITY_NEW_TASK)");
            return intent;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Apply the saved night mode before the activity is created
        int nightModeIdx = (Integer) AlertUtils.Companion
                .getPreference(App.companion.getInstance(), "drarovelPrefs", "prefNightModeIdx", 0);
        // The stored index, default 0, must be within the array bounds or this throws
        // ArrayIndexOutOfBoundsException.
        String nightMode = getResources().getStringArray(R.array.dark_theme_values)[nightModeIdx];
        Intrinsics.checkNotNullExpressionValue(nightMode, "resources.getStringArray…eme_values)[nightModeIdx]");
        // Each array entry must parse as an int, for example "2" becomes 2 (MODE_NIGHT_YES); a
        // non-numeric entry throws NumberFormatException.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(nightMode));
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_fragment);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle("About and Feedback");
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // replace removes any fragment already in the container, so only one AboutFragment is
        // shown there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new AboutFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only the toolbar up button is handled here; other items go to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
