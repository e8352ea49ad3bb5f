package com.mivalix.drarovel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.a_2;
import androidx.appcompat.app.e_2;
import androidx.appcompat.widget.Toolbar;

import app.map.AboutFragment;
import drarovel.util.AlertUtils;

import com.mivalix.drarovel.App;
import com.mivalix.drarovel.R;

import app.util.d_2;
import app.util.f_2;

public final class AboutFragmentActivity extends e_2 {

    public static final AboutFragmentActivity.Companion companion = new AboutFragmentActivity.Companion(
            null);

    public static final class Companion {
        private Companion() {
        }

        public final Intent createIntent(Context context) {
            f_2.e(context, "context");
            // NEW_TASK allows callers to start this from a non-activity context, such as the
            // Application.
            Intent intent = new Intent(context, AboutFragmentActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            f_2.d(intent, "Intent(context, AboutFra…t.FLAG_ACTIVITY_NEW_TASK)");
            return intent;
        }

        public Companion(d_2 defaultConstructorMarker) {
            this();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Apply the saved night mode before the activity is created
        int i = (Integer) AlertUtils.companion
                .getPreference(App.companion.getInstance(), "drarovelPrefs", "prefNightModeIdx", 0);
        // The stored index selects an entry of dark_theme_values. An index outside the array
        // throws, and a non-numeric entry makes parseInt throw. With the default 0 the first entry
        // is used.
        String str = getResources().getStringArray(R.array.dark_theme_values)[i];
        f_2.d(str, "resources.getStringArray…eme_values)[nightModeIdx]");
        androidx.appcompat.app.f_2.G(Integer.parseInt(str));
        // This runs after the mode call so that the layout set below is inflated under the chosen
        // mode.
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_fragment);
        S((Toolbar) findViewById(R.id.toolbar));
        a_2 actionBar = L();
        if (actionBar != null) {
            actionBar.v("About and Feedback");
        }
        a_2 supportActionBar = L();
        if (supportActionBar != null) {
            supportActionBar.r(true);
        }
        C().i().n(R.id.container, new AboutFragment()).g();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        f_2.e(menuItem, "item");
        // Any other item gets the default handling. Only this id is turned into back navigation
        // and reported as consumed.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
