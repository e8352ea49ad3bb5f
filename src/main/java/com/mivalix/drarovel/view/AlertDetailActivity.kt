/*
 * Shows the details of one alert. onCreate applies the stored night mode before super.onCreate. It
 * then adds AlertDetailFragment under its class simple name, loads the alert from AlertRepository
 * for the toolbar title, and starts DownloadService when no enclosure image is stored yet. The
 * service reports back through resultReceiver to onDownloadResult, which finds the fragment by
 * that same tag and hands it the bitmap. ConsentManager status decides whether the banner ad is
 * personalized, and the AdView follows the activity's resume, pause and destroy calls.
 * onItemSelected repeats the load, title, download and fragment-replace steps for an alert picked
 * by list position.
 */
package com.mivalix.drarovel.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.mivalix.drarovel.App
import com.mivalix.drarovel.R
import com.mivalix.drarovel.common.DownloadService
import com.mivalix.drarovel.model.webdata.GDACSAlert
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import app.common.BannerAdListener
import app.common.ConsentManager
import app.common.DownloadResultListener
import app.common.DownloadResultReceiver
import app.alerts.AlertRepository
import app.map.AlertDetailFragment
import drarovel.util.AlertUtils

/**
 * An activity representing a single Alert detail screen.
 */
class AlertDetailActivity : AppCompatActivity(), DownloadResultListener,
                            SimpleListFragment.Callbacks, ConsentManager.ConsentListener {
  /**
   * Created with this activity as its listener and sent with every download request, so results
   * arrive in onDownloadResult.
   */
  private val resultReceiver = DownloadResultReceiver(this)
  /**
   * Alert currently shown. onCreate sets it from the intent id and onItemSelected replaces it. The
   * menu actions all read it.
   */
  private var alert: GDACSAlert? = null
  private var adView: AdView? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    val app = App.companion.getInstance()
    // The stored index defaults to 0 and selects an entry of dark_theme_values, which is parsed to
    // an int mode; index 0 picks the first entry.
    val index = AlertUtils
      .getPreference(app, "drarovelPrefs", "prefNightModeIdx",
                     0) as Int
    val nightMode = resources.getStringArray(
      R.array.dark_theme_values)?.get(index)?.toInt()
    // Runs before super.onCreate so the mode is already in place when the activity is created.
    AppCompatDelegate.setDefaultNightMode(nightMode!!)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_alert_detail)
    val toolbar: Toolbar? = findViewById(R.id.toolbar)
    toolbar?.let { setSupportActionBar(it) }

    val ab = supportActionBar
    ab?.setDisplayHomeAsUpEnabled(true)

    // On recreation the fragment manager restores the fragment itself, so adding it again would
    // create a second copy.
    if (savedInstanceState == null) {
      val id = intent.getStringExtra(AlertDetailFragment.getArgKey())
      val detailBundle = Bundle()
      detailBundle.putString(AlertDetailFragment.getArgKey(), id)
      val detailFragment = AlertDetailFragment()
      detailFragment.arguments = detailBundle
      // The class simple name is the tag that onDownloadResult later uses to look this fragment
      // up.
      supportFragmentManager.beginTransaction()
        .replace(R.id.alert_detail_container, detailFragment,
                 AlertDetailFragment::class.java.simpleName)
        .commit()
      // Runs the commit at once so the fragment is attached before onCreate goes on.
      supportFragmentManager.executePendingTransactions()
    }

    // Read again outside the first-creation branch, so the title and the image download also
    // happen after recreation.
    val alertID = intent.getStringExtra(AlertDetailFragment.getArgKey())
    alert = loadAlert(alertID.toString())
    if (alert != null && supportActionBar != null) {
      supportActionBar!!.title = alert!!.country
      supportActionBar!!.subtitle = alert!!.title
      val url = alert?.enclosure
      if (url?.isNotEmpty()!!) {
        // Only download the image if it is not stored yet
        if (alert?.enclosureStream.isNullOrEmpty()) {
          downloadEnclosure(url!!, alert?.eventID!!)
        }
      }
    }

    // No ad is loaded here; the banner is loaded only from onStatusChanged, once consent info
    // arrives.
    adView = findViewById(R.id.mainAdView)
    adView!!.setAdListener(BannerAdListener(this, adView!!))

    val consentManager = ConsentManager.factory.getInstance(this)
    consentManager.setListener(this)
    consentManager.requestConsentInfoUpdate()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // Inflate the menu; this adds items to the action bar if it is present.
    menuInflater.inflate(R.menu.activity_alert_detail, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.menu_share_alert        -> {
        AlertUtils.shareAlert(this, alert!!)
        true
      }
      R.id.menu_gmap_alert         -> {
        AlertUtils.openInMaps(this, alert!!)
        true
      }
      R.id.menu_open_link_in_browser -> {
        startActivity(AlertUtils.createViewUrlIntent(alert!!.link))
        true
      }
      R.id.menu_streetview_alert   -> {
        AlertUtils.openStreetView(this, alert!!)
        true
      }
      else                         -> {
        onBackPressed()
        true
      }
    }
  }

  /**
   * The position is used as an index into the unfiltered getAllAlerts list.
   */
  override fun onItemSelected(position: Int) {
    val alerts = AlertRepository.factory
      .getInstance(this).getAllAlerts(this)
    alert = alerts[position]
    val url = alert?.enclosure
    if (url?.isNotEmpty()!!) {
      if (alert?.enclosureStream.isNullOrEmpty()) {
        downloadEnclosure(url!!, alert?.eventID!!)
      }
    }
    if (supportActionBar != null) {
      supportActionBar!!.title = alert!!.country
      supportActionBar!!.subtitle = alert!!.title
    }
    val detailBundle = Bundle()
    detailBundle.putString(AlertDetailFragment.getArgKey(),
                           alert!!.eventID)
    val detailFragment = AlertDetailFragment()
    detailFragment.arguments = detailBundle
    // Always replaces the current detail fragment, using the same tag as onCreate.
    supportFragmentManager.beginTransaction()
      .replace(R.id.alert_detail_container, detailFragment,
               AlertDetailFragment::class.java.simpleName)
      .commit()
    supportFragmentManager.executePendingTransactions()
  }

  private fun loadAlert(alertID: String): GDACSAlert? {
    val alertRepo = AlertRepository.factory.getInstance(this)
    return alertRepo.getAlert(this, alertID)
  }

  /**
   * Does nothing before adView has been found in onCreate.
   */
  private fun applyAdConsent(personalizedAds: Boolean) {
    if (adView == null) return
    AlertUtils.loadBannerAd(this, adView!!, personalizedAds)
  }

  override fun onResume() {
    super.onResume()
    if (adView != null) {
      adView!!.resume()
    }
  }

  override fun onPause() {
    super.onPause()
    if (adView != null) {
      adView!!.pause()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    if (adView != null) {
      adView!!.destroy()
    }
  }

  private fun downloadEnclosure(url: String,
                                eventID: String) {
    val uri = Uri.parse(url)
    // The intent carries resultReceiver, so the service's answer comes back asynchronously to
    // onDownloadResult.
    val intent = DownloadService.createEventIntent(
      this, 2, resultReceiver, uri, eventID)
    startService(intent)
  }

  override fun onDownloadResult(requestCode: Int,
                                resultCode: Int,
                                data: Bundle) {
    // A success carries the bitmap under KEY_PAYLOAD, and a success without a bitmap is ignored.
    // Any other result code shows a toast.
    if (resultCode == Activity.RESULT_OK) {
      val image = data.getParcelable<Bitmap>("KEY_PAYLOAD")
      if (image != null) {
        val fragment =
          AlertUtils.findFragmentByTag(
            this, AlertDetailFragment::class.java.simpleName) as AlertDetailFragment
        fragment.setEnclosureBitmap(image)
      }
    } else {
      Toast.makeText(this, "Unable to download enclosure image",
                     Toast.LENGTH_SHORT).show()
    }
  }

  override fun onStatusChanged(status: ConsentStatus) {
    // Only NON_PERSONALIZED turns personalization off; PERSONALIZED or UNKNOWN both load
    // personalized ads.
    applyAdConsent(status != ConsentStatus.NON_PERSONALIZED)
  }

  companion object {
    /**
     * Stores the id under the fragment's argument key, which onCreate reads back.
     * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity context.
     */
    fun newIntent(context: Context, id: String): Intent {
      val intent = Intent(context,
                          AlertDetailActivity::class.java)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      intent.putExtra(AlertDetailFragment.getArgKey(), id)
      return intent
    }
  }
}
