/*
 * Fills a preference-based About screen from the "drarovelPrefs" store and app resources.
 * onCreatePreferences binds the store, inflates R.xml.about, then writes the summaries: the
 * installed version name, the first feed's name and description, and the last-update time
 * formatted with R.string.feed_date_format. setPreferenceSummary makes only the legal-notices row
 * clickable, with this fragment as its listener. onPreferenceClick answers that row with a dialog.
 */
package app.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.Preference;

import com.mivalix.drarovel.R;

import drarovel.util.AlertUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * The About screen. It reads the app version and the last-update time from the "drarovelPrefs"
 * store.
 */
public final class AboutFragment extends androidx.preference.PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    /**
     * Set a feed category on the preference hierarchy
     *
     * @param feedName Name of the feed
     * @param feedDescription Description of the feed
     */
    private void setFeedInfo(String feedName, String feedDescription) {
        // Each lookup is null-checked, so a key absent from the inflated XML is skipped rather
        // than failing.
        Preference customPref = this.findPreference("prefFeed");
        if (customPref != null) {
            customPref.setSelectable(false);
        }
        if (customPref != null) {
            customPref.setSummary(feedName);
        }

        Preference customPrefFeed = this.findPreference("prefFeedDescription");
        if (customPrefFeed != null) {
            customPrefFeed.setSummary(feedDescription);
        }
    }

    /**
     * Set the preference hierarchy summary
     *
     * @param key Key of the preference node to set
     * @param summaryStr Value to set summary to
     */
    private void setPreferenceSummary(String key, String summaryStr) {
        Preference pref = this.findPreference(key);
        // Only the node whose getKey() is "prefLegalNotices" gets this fragment via
        // setOnPreferenceClickListener, which is the node onPreferenceClick() checks for.
        if (Intrinsics.areEqual(pref == null ? null : pref.getKey(), "prefLegalNotices")) {
            // pref is non-null here because a null node compares as null and fails the key check.
            pref.setSelectable(true);
            pref.setOnPreferenceClickListener(this);
        } else if (pref != null) {
            // Any other existing row becomes unselectable, so only the legal-notices row reacts to
            // taps.
            pref.setSelectable(false);
        }
        if (pref != null) {
            pref.setSummary(summaryStr);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The store name must be set before inflating, so the inflated preferences read and write
        // "drarovelPrefs" rather than the default store.
        this.getPreferenceManager().setSharedPreferencesName("drarovelPrefs");
        this.addPreferencesFromResource(R.xml.about);

        Activity myActivity = this.getActivity();
        String version = null;
        if (myActivity != null) {
            PackageManager packageManager = myActivity.getPackageManager();
            if (packageManager != null) {
                Activity myActivity2 = this.getActivity();
                String packageName = myActivity2 == null ? null : myActivity2.getPackageName();
                PackageInfo packageInfo;
                try {
                    packageInfo = packageManager.getPackageInfo(String.valueOf(packageName), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // NameNotFoundException is rethrown unchanged through sneakyThrow, so a failed
                    // lookup ends onCreatePreferences instead of leaving the version blank.
                    throw sneakyThrow(e);
                }
                if (packageInfo != null) {
                    version = packageInfo.versionName;
                }
            }
        }
        // If no version was found, String.valueOf(null) makes the summary the text "null".
        this.setPreferenceSummary("prefVersion", String.valueOf(version));
        // The empty summary is secondary; this call is what runs the key check that attaches the
        // click listener.
        this.setPreferenceSummary("prefLegalNotices", "");

        Resources res = this.getResources();
        String[] feedNames = res.getStringArray(R.array.feed_names);
        Intrinsics.checkNotNullExpressionValue(feedNames, "resources.getStringArray(R.array.feed_names)");
        String[] feedDescriptions = res.getStringArray(R.array.feed_descriptions);
        Intrinsics.checkNotNullExpressionValue(feedDescriptions, "resources.getStringArray\u2026.array.feed_descriptions)");
        // Only index 0 of each array is shown; an empty array throws
        // ArrayIndexOutOfBoundsException.
        this.setFeedInfo(feedNames[0], feedDescriptions[0]);

        Activity activity1 = this.getActivity();
        SharedPreferences sharedPref = null;
        if (activity1 != null) {
            sharedPref = activity1.getSharedPreferences("drarovelPrefs", Context.MODE_PRIVATE);
        }

        String prefLastUpdated = "";
        if (sharedPref != null) {
            // A missing key yields "", which is passed on to formatDate.
            String strTmp = sharedPref.getString("prefLastUpdated", "");
            if (strTmp != null) {
                prefLastUpdated = strTmp;
            }
        }

        AlertUtils.Companion alertUtils = AlertUtils.Companion;
        String format = this.getString(R.string.feed_date_format);
        Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.feed_date_format)");
        this.setPreferenceSummary("prefLastUpdated", alertUtils.formatDate(prefLastUpdated, format));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A null preference compares as null and is ignored.
        if (Intrinsics.areEqual(preference == null ? null : preference.getKey(), "prefLegalNotices")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle("Legal Notices");
            builder.setMessage("The Software is provided \"as is\" without warranty of any kind, either express or implied, including without limitation any implied warranties of condition, uninterrupted use, merchantability, fitness for a particular purpose, or non-infringement");
            builder.show();
        }

        // Returning true marks every click as handled, including clicks on keys other than legal
        // notices.
        return true;
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
