/*
 * Drives the app's screens under Robolectric. For the first two tests, open starts MainActivity on
 * a fresh app and runs its started services until a toast appears. It then selects a drawer item
 * and builds the activity from the intent that the selection started. The settings test changes
 * the night mode through its list dialog, waits for the activity to be recreated and then switches
 * ad consent through the negative button of its dialog. The about test reads preference summaries
 * and opens the legal notices dialog. Night mode is a process-wide default, so the @After hook
 * sets day mode back for whatever runs next.
 */
package com.mivalix.drarovel.view;

import static com.mivalix.drarovel.TestSupport.app;
import static com.mivalix.drarovel.TestSupport.freshApp;
import static com.mivalix.drarovel.TestSupport.idleUntil;
import static com.mivalix.drarovel.TestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.mivalix.drarovel.R;

import drarovel.util.AlertUtils;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings, about (both opened from the drawer), ads after the consent status. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutAdsTest {
    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Starts the app and picks a drawer item; returns the controller of the activity it started. */
    private <T extends AppCompatActivity> ActivityController<T> open(int navId, Class<T> type) throws Exception {
        freshApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the services MainActivity started and keeps going until a toast has been shown, so
        // the startup work has settled before the drawer is used.
        runStartedServices(() -> ShadowToast.getLatestToast() != null);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // onNavigationItemSelected returns true when it handled the item; the handler starts the
        // target screen as a new activity, which the next lines read back from the shadow.
        assertTrue(main.onNavigationItemSelected(nav.getMenu().findItem(navId)));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The new activity is built from the captured intent, so it sees the same intent the real
        // launch would deliver.
        return Robolectric.buildActivity(type, started).setup();
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        // Both screens host their preference fragment in R.id.container; the cast throws
        // ClassCastException if any other fragment sits there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void settingsChangeNightModeAndAdConsent() throws Exception {
        ActivityController<SettingsActivity> settings = open(R.id.nav_settings, SettingsActivity.class);
        SettingsActivity first = settings.get();
        ListPreference night = fragment(first).findPreference("prefNightMode");
        assertEquals("Light", night.getSummary());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        night.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is the second entry, the one shown as Dark. Choosing it stores index 1 and
        // recreates the activity, so the test waits until the controller hands back a different
        // instance.
        choices.performItemClick(null, 1, 1);
        idleUntil(() -> settings.get() != first);
        assertEquals(1, AlertUtils.Companion.getPreference(app(), "drarovelPrefs", "prefNightModeIdx", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The fragment is looked up again because the one read earlier belonged to the destroyed
        // activity.
        PreferenceFragmentCompat recreated = fragment(settings.get());
        assertEquals("Dark", recreated.findPreference("prefNightMode").getSummary());

        Preference ads = recreated.findPreference("prefAdvertisement");
        assertEquals("Personalized ads", ads.getSummary());
        ads.performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The negative button selects non-personalized ads; idling the main looper runs the work
        // the click posted, which updates the summary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Non-personalized ads", ads.getSummary());
    }

    @Test
    public void aboutShowsVersionFeedLastUpdateAndLegalNotices() throws Exception {
        PreferenceFragmentCompat about = fragment(open(R.id.nav_about_and_feedback, AboutFragmentActivity.class).get());
        assertEquals("1.0", about.findPreference("prefVersion").getSummary());
        assertEquals("GDACS RSS", about.findPreference("prefFeed").getSummary());
        assertEquals("Global Disaster Alert and Coordination System alerts",
                about.findPreference("prefFeedDescription").getSummary());
        // The summary is the Date.toString of a fixed instant, so the expected text uses the same
        // call and follows the same default time zone.
        assertEquals(new Date(1797328800000L).toString(), about.findPreference("prefLastUpdated").getSummary());

        about.findPreference("prefLegalNotices").performClick();
        assertEquals("Legal Notices", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void theConsentStatusLoadsAdsAndNoFillHidesTheBanner() throws Exception {
        freshApp();
        // Clears earlier logs so that the first InterstitialAdHelper entry read below is the one
        // written by this startup.
        ShadowLog.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the consent status known, ads load at startup; the banner stays GONE, and the
        // interstitial helper's first log line records the failed load with its error code.
        assertEquals(View.GONE, main.findViewById(R.id.mainAdView).getVisibility());
        assertEquals("ca-app-pub-3940256099942544/1033173712 failed to load: 3",
                ShadowLog.getLogsForTag("InterstitialAdHelper").get(0).msg);
    }
}
