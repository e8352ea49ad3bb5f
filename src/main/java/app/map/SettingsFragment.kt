/*
 * Preference screen loaded from R.xml.preferences and backed by the "drarovelPrefs" file. When
 * created, it sets the advertisement summary and enabled state from the consent information and
 * applies the stored night mode. The change listener is registered in onResume and removed in
 * onPause, so preference changes are handled only while the screen is active. A night-mode change
 * stores the selected index, sets the app-wide mode and recreates the activity. Clicking the
 * advertisement preference loads a consent form, and the resulting status comes back through
 * onStatusChanged.
 */
package app.map

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.common.ConsentManager
import com.mivalix.drarovel.App
import com.mivalix.drarovel.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import drarovel.util.AlertUtils

/**
 * Preference screen for ad consent and night mode, kept in the "drarovelPrefs" file.
 */
class SettingsFragment : PreferenceFragmentCompat(), ConsentManager.ConsentListener,
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Unregisters here so that the preferences file does not call back into this fragment after it
     * leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The file name must be set before the preferences are added, so that they read and write
        // "drarovelPrefs" and not the default file.
        preferenceManager.sharedPreferencesName =
                "drarovelPrefs"
        addPreferencesFromResource(R.xml.preferences)
        try {
            updateAdvertisementPref("prefAdvertisement")
            updateNightModePref("prefNightMode")
        } catch (e: PackageManager.NameNotFoundException) {
        }
    }

    /**
     * Returns true for every preference, which marks the click as handled; only the advertisement
     * key opens the consent form.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (preference?.key == "prefAdvertisement") {
            val consentManager: ConsentManager =
            ConsentManager.getInstance(App.companion.getInstance())
            // The listener is set before the form loads, so the status the form produces reaches
            // onStatusChanged on this fragment.
            consentManager.setListener(this)
            val form = consentManager.getConsentForm()
            form?.load()
        }
        return true
    }

    /**
     * Called for every changed key in the file; only "prefNightMode" is acted on.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        val pref = findPreference<Preference>(key.toString())
        if (key == "prefNightMode") {
            val listPreference = pref as ListPreference
            // The mode is chosen by the position of the value in the entry list, not by the value
            // itself: index 0 gives MODE_NIGHT_NO, index 1 gives MODE_NIGHT_YES, and any other
            // index, such as 2, falls back to MODE_NIGHT_NO.
            val prefIndex = listPreference.findIndexOfValue(listPreference.value)
            listPreference.summary = listPreference.entries[prefIndex]
            val nightMode =
                    if (prefIndex == 0) AppCompatDelegate.MODE_NIGHT_NO
                        else if (prefIndex == 1) AppCompatDelegate.MODE_NIGHT_YES
                        else AppCompatDelegate.MODE_NIGHT_NO
            // The index is saved under its own key, separate from the list preference's stored
            // value.
            AlertUtils.putPreference(
                    App.companion.getInstance(),
                    "drarovelPrefs",
                    "prefNightModeIdx",
                    prefIndex
            )
            AppCompatDelegate.setDefaultNightMode(nightMode)
            // Recreating the activity makes it redraw with the new night mode.
            activity?.recreate()
        }
    }

    override fun onStatusChanged(status: ConsentStatus) {
        val pref = findPreference<Preference>("prefAdvertisement")
        // Any status other than NON_PERSONALIZED is shown as personalized.
        pref?.summary = if (status === ConsentStatus.NON_PERSONALIZED)
            getString(R.string.non_personalized)
        else
            getString(R.string.personalized)
    }

    /**
     * Shows the current consent status as the summary. The preference is enabled only when the
     * request location is in the EEA or unknown. The click listener is attached whatever key is
     * passed.
     */
    private fun updateAdvertisementPref(key: String) {
        val pref = findPreference<Preference>(key)
        if (key == "prefAdvertisement") {
            val info: ConsentInformation =
                    ConsentInformation.getInstance(activity?.applicationContext)
            val summary =
                if (info.consentStatus === ConsentStatus.NON_PERSONALIZED)
                    getString(R.string.non_personalized)
                else
                    getString(R.string.personalized)
            pref?.summary = summary
            pref?.isEnabled = info.isRequestLocationInEeaOrUnknown
        }
        pref?.onPreferenceClickListener = this
    }

    /**
     * Gives the list a default first entry when it has no value. Unlike onSharedPreferenceChanged,
     * it passes the stored value string itself, parsed as an integer, to setDefaultNightMode; for
     * example, a value of "2" is passed as 2. The entry values must therefore be numeric mode
     * constants.
     */
    private fun updateNightModePref(key: String) {
        val pref = findPreference<ListPreference>(key)
        if (pref?.value == null) {
            pref?.setValueIndex(0)
        }
        if (key == "prefNightMode") {
            val prefIndex = pref?.findIndexOfValue(pref.value)
            // A value that matches none of the entry values leaves both the night mode and the
            // summary unchanged.
            if (prefIndex == -1) {
                return
            }
            val nightMode =
                if (pref?.value != null)
                    pref.value.toInt()
                else null
            val finalNightMode = nightMode
            AppCompatDelegate.setDefaultNightMode(finalNightMode!!)
            pref!!.summary = pref.entries?.get(prefIndex!!)
        } else if (pref != null) pref.summary = pref.value.toString()
    }

}
