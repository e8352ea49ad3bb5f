/*
 * Hosts the main alerts screen, with an alert list fragment and a map fragment. They sit side by
 * side when the layout contains a twoPaneLayout view, and behind two tabs otherwise. A navigation
 * drawer switches the alert filter, and a bottom sheet shows the selected alert. Filter,
 * selection, tab and toggle state live in fields mirrored into a StateRetainer view model, and
 * onCreate must restore them before the setup methods and setupFragments read them. The fragments
 * report back through the implemented listener interfaces: selecting an alert fills the bottom
 * sheet, map interaction clears it, and the distance overlay reports measurements. Pull-to-refresh
 * starts DownloadService, whose result returns through the receiver to onDownloadResult, while
 * consent status changes reload the ads.
 */
package com.mivalix.drarovel.view

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.alerts.AlertRepository
import com.mivalix.drarovel.App
import com.mivalix.drarovel.R
import com.mivalix.drarovel.common.DownloadService
import com.mivalix.drarovel.model.webdata.GDACSAlert
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import app.common.DownloadResultListener
import app.common.BannerAdListener
import app.common.ConsentManager
import app.common.GeoPoint
import app.common.InterstitialAdHelper
import app.common.DownloadResultReceiver
import app.common.StateRetainer
import app.common.WheelPickerDialog
import drarovel.filter.AlertFilter
import drarovel.filter.AllAlertsFilter
import drarovel.filter.CyclonesFilter
import drarovel.filter.DroughtFilter
import drarovel.filter.EarthquakesFilter
import drarovel.filter.FloodsFilter
import drarovel.filter.TsunamiFilter
import drarovel.filter.VolcanoFilter
import drarovel.filter.WildfireFilter
import java.util.Locale
import app.map.AlertOverlay
import app.map.DistanceOverlay
import app.map.DisasterMapFragment
import drarovel.util.AlertUtils

class MainActivity : AppCompatActivity(),
    DownloadResultListener,
    NavigationView.OnNavigationItemSelectedListener,
    AlertListFragment.Callbacks,
    DistanceOverlay.DistanceListener,
    DisasterMapFragment.Callbacks,
    ConsentManager.ConsentListener,
    WheelPickerDialog.ValueListener,
    OnMapsSdkInitializedCallback {
    /**
     * Drawer items that get an alert-count badge in updateNavigationBadges; each id is turned into
     * a filter by AlertUtils.getFilterForNavId.
     */
    private val navItemIds =
        listOf(R.id.nav_all_alerts, R.id.nav_cyclones, R.id.nav_drought, R.id.nav_earthquakes,
            R.id.nav_floods, R.id.nav_tsunami, R.id.nav_volcano, R.id.nav_wildfire)
    /**
     * Lazy because findViewById only finds views after setContentView has run in onCreate; the
     * same holds for the other lazy view fields.
     */
    private val navigationView: NavigationView by lazy { findViewById(R.id.navigation_view) }
    private val adView by lazy { findViewById<AdView>(R.id.mainAdView) }
    /**
     * Holds the selected alert's details; onAlertSelected shows it, while onMapInteraction and
     * showTab(0) hide it again.
     */
    private val bottomSheet by lazy { findViewById<View>(R.id.bottom_sheet1) }

    /** Interstitial ad              */
    private val interstitialCountDefault = 8
    /**
     * Built at field initialisation with the activity as context; its unit id and listener are
     * attached later in onCreate.
     */
    private val interstitialAd = InterstitialAd(this)
    private val interstitialHelper: InterstitialAdHelper by lazy {
        InterstitialAdHelper(
            applicationContext,
            getString(R.string.admob_unit_interstitial_id),
        )
    }
    /**
     * Created on first use in onCreate, where the activity registers itself as the consent
     * listener.
     */
    private val consentManager: ConsentManager by lazy { ConsentManager.getInstance(this) }

    /** Holds the selected alert filter: All, Drought, Earthquake, etc.            */
    private var alertFilter: AlertFilter = AllAlertsFilter()
    /**
     * An empty string means no marker is selected; onAlertSelected sets it and onMapInteraction
     * resets it.
     */
    private var selectedMarkerId = ""
    /**
     * The bottom title click handler compares this with AlertOverlay's simple class name, and only
     * that value recentres the map.
     */
    private var selectedMarkerType = ""
    /**
     * Tab index used only in the one-pane layout: showTab treats 0 as the list and 1 as the map.
     */
    private var selectedTab = 0
    /**
     * True while the list container is hidden in the two-pane layout; onCreateOptionsMenu replays
     * the toggle when it is true.
     */
    private var screenToggled = false
    /**
     * Assigned in onCreate before any click handler or callback reads it.
     */
    private lateinit var stateRetainer: StateRetainer

    /**
     * The layout variant is detected by whether the inflated layout contains a twoPaneLayout view.
     */
    private val isTwoPaneLayout: Boolean by lazy { findViewById<View>(R.id.twoPaneLayout) != null }
    private val tabLayout: TabLayout by lazy { findViewById(R.id.tabs) }
    /**
     * Passed to DownloadService in onRefresh so that download results come back to
     * onDownloadResult on this activity.
     */
    private val resultReceiver: DownloadResultReceiver = DownloadResultReceiver(this)

    /** a container for all views that need to be visible/gone on event.            */
    private lateinit var hiddenViews: HashMap<Int, View>
    /**
     * Map-only toolbar actions; in the one-pane layout they are visible only while tab 1 shows the
     * map.
     */
    private val menuIds = intArrayOf(
        R.id.menu_fit_all,
        R.id.menu_grid,
        R.id.menu_heatmap,
        R.id.menu_layers,
    )
    /**
     * Built on the first radius button click from the stored radius and unit index at that moment;
     * the same dialog is then reused, and later clicks only update its value through setValue.
     */
    private val radiusPicker: WheelPickerDialog by lazy {
        val pref = AlertUtils.getPreference(
            this, "drarovelPrefs", "prefCircleRadius", 100,
        ) as Int
        val unitIdx = AlertUtils.getPreference(
            this, "drarovelPrefs", "prefCircleRadiusUnitIdx", 0,
        ) as Int

        // Option id 0 is handed back by the dialog in onValuePicked, together with the picked
        // value and unit index.
        createRadiusPicker(pref, "Circle radius", unitIdx, 0)
    }

    /**
     * Night mode and the theme are applied before super.onCreate so that the first inflation uses
     * them. After the content view is set, saved state is restored, then the drawer, bottom sheet,
     * tabs and fragments are built from the restored fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val app = App.companion.getInstance()
        // prefNightModeIdx indexes dark_theme_values; the chosen entry is parsed to an Int and
        // passed to setDefaultNightMode.
        val nightModeIdx: Int = AlertUtils.getPreference(
            app,
            "drarovelPrefs", "prefNightModeIdx", 0,
        ) as Int

        val nightModeValue = resources.getStringArray(R.array.dark_theme_values)[nightModeIdx].toInt()
        AppCompatDelegate.setDefaultNightMode(nightModeValue)
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Asks for the latest Maps renderer; the outcome is reported to onMapsSdkInitialized.
        MapsInitializer.initialize(
            applicationContext,
            MapsInitializer.Renderer.LATEST,
            this,
        )
        // The two tool panels that onMapInteraction hides together, keyed by their view ids.
        hiddenViews = hashMapOf(
            R.id.radiusLayout to findViewById(R.id.radiusLayout),
            R.id.distanceLayout to findViewById(R.id.distanceLayout),
        )

        // ViewModelProvider hands back the same StateRetainer for this activity's lifetime across
        // recreation, which is what lets the branch below read earlier values.
        stateRetainer = ViewModelProvider(this).get(StateRetainer::class.java)

        // A fresh retainer gets the current field values, and a restored one gives them back.
        // Both branches must use the same keys, including the capital K in
        // "KeySelectedMarkerType", or restored values silently fall back to their defaults.
        if (!stateRetainer.isRestored) {
            stateRetainer.put("keyAlertFilter", alertFilter)
            stateRetainer.put("keySelectedMarkerId", selectedMarkerId)
            stateRetainer.put("KeySelectedMarkerType", selectedMarkerType)
            // The two-pane layout keeps the screen toggle and the one-pane layout keeps the tab; a
            // fresh tab entry starts at 0.
            when (isTwoPane()) {
                true -> stateRetainer.put("keyToggleScreen", screenToggled)
                false -> stateRetainer.put("keySelectedTab", 0)
            }
        } else {
            // Each cast tolerates a missing entry through the elvis fallback, so an absent key
            // yields the field's initial default.
            alertFilter = (stateRetainer.get("keyAlertFilter")
                as AlertFilter?) ?: AllAlertsFilter()
            selectedMarkerId = (stateRetainer.get("keySelectedMarkerId")
                as String?) ?: ""
            selectedMarkerType = (stateRetainer.get("KeySelectedMarkerType")
                as String?) ?: ""

            when (isTwoPane()) {
                true -> screenToggled = (stateRetainer.get("keyToggleScreen")
                    as Boolean?) ?: false
                false -> selectedTab = (stateRetainer.get("keySelectedTab")
                    as Int?) ?: 0
            }
        }

        MobileAds.initialize(this)
        setupDrawer()
        setupBottomSheet()
        // In one-pane mode, setupTabs selects selectedTab, which runs showTab to set container
        // visibility.
        when (isTwoPane()) {
            true -> findViewById<View>(R.id.tabs).visibility = View.GONE
            false -> setupTabs()
        }

        // setup list/map fragments
        setupFragments()

        // get last update time
        val lastUpdated = AlertUtils.getPreference(
            this,
            "drarovelPrefs",
            "prefLastUpdated",
            "",
        ) as String

        // Shows the last update string saved by onDownloadResult.
        supportActionBar?.subtitle = lastUpdated
        // The "All" filter shows the app name; any other filter shows its humanized name, the same
        // rule updateToolbarTitle uses.
        val title = when (alertFilter.name) {
            "All" -> getString(R.string.app_name)
            else -> AlertUtils.humanizeName(alertFilter.name)
        }
        supportActionBar?.title = title

        // setup ads
        interstitialAd.setAdUnitId(getString(R.string.admob_unit_interstitial_id))
        // interstitialHelper receives the interstitial's ad events.
        interstitialAd.setAdListener(interstitialHelper)
        adView?.setAdListener(BannerAdListener(this, adView))
        consentManager.setListener(this)
        // The listener set just above receives onStatusChanged, which loads both ads with or
        // without personalization.
        consentManager.requestConsentInfoUpdate()
        AlertUtils.getPreference(
            applicationContext,
            "drarovelPrefs",
            "keyInterstitialCount",
            interstitialCountDefault,
        ) as Int
    }

    /**
     * Replaces both containers with new fragments built for the current filter, where "All"
     * becomes an empty type name. The tags are the fragments' simple class names, and every later
     * lookup through AlertUtils.findFragmentByTag depends on them matching.
     * executePendingTransactions runs the commit at once, so those lookups succeed straight after
     * onCreate.
     */
    private fun setupFragments() {
        // either All | Drought | Earthquake, etc
        val alertTypeName = when (alertFilter.name) {
            "All" -> ""
            else -> alertFilter.name
        }

        try {
            val alertListFragment = AlertListFragment.newInstance(alertTypeName)
            val alertListTag = AlertListFragment::class.java.simpleName
            val googleMapFragment = DisasterMapFragment.getInstance(
                filterName = alertTypeName,
            )
            val googleMapTag = DisasterMapFragment::class.java.simpleName

            // Both replacements share one transaction, so the list and map are swapped together.
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.container, alertListFragment, alertListTag)
                replace(R.id.container_map, googleMapFragment, googleMapTag)
            }.commit()
            supportFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
        }
    }

    /**
     * Makes the toolbar the support action bar, links a hamburger toggle to the drawer and syncs
     * its icon with the drawer state. It also routes drawer item clicks to
     * onNavigationItemSelected and fills the count badges.
     */
    private fun setupDrawer() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        toolbar?.apply {
            setSupportActionBar(this)
        }

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        val drawerToggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.open_drawer,
            R.string.close_drawer,
        )

        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        navigationView.setNavigationItemSelectedListener(this)
        // With a null tint list, the drawer icons keep their own colours.
        navigationView.itemIconTintList = null
        updateNavigationBadges(navigationView)
    }

    /**
     * The sheet starts gone and collapsed, and it is not hideable, so only code changes its
     * visibility. The title view's tag holds the GDACSAlert set by onAlertSelected, and the title,
     * circle and distance handlers all cast that tag.
     */
    private fun setupBottomSheet() {
        bottomSheet.visibility = View.GONE
        val bsb = BottomSheetBehavior.from(bottomSheet)
        bsb.state = BottomSheetBehavior.STATE_COLLAPSED
        bsb.isHideable = false

        val bottomTitleTextView = findViewById<TextView>(R.id.bottomTitleTextView)

        // A click recentres the map on the selected alert only when the marker type is
        // AlertOverlay; other types do nothing.
        bottomTitleTextView.setOnClickListener { textView ->
            val googleMapFragment =
                AlertUtils.findFragmentByTag(this, DisasterMapFragment::class.java.simpleName)
                    as DisasterMapFragment

            when (selectedMarkerType) {
                AlertOverlay::class.java.simpleName -> {
                    val data = textView.tag as GDACSAlert

                    googleMapFragment.moveCamera(
                        data.lat,
                        data.lng,
                        true,
                    )
                }
            }
        }

        // radius button click
        val uomAbbrArray = resources.getStringArray(R.array.linear_uom_abbr)
        // prefCircleRadiusUnitIdx indexes linear_uom_abbr to build a label such as "Radius
        // (abbr)"; onValuePicked rewrites it with the same format.
        val circleUnitIdx = AlertUtils.getPreference(
            this,
            "drarovelPrefs",
            "prefCircleRadiusUnitIdx",
            0,
        ) as Int
        val abbr = uomAbbrArray[circleUnitIdx]
        findViewById<Button>(R.id.radiusLabelButton).text =
            String.format(Locale.US, "%s (%s)", "Radius", abbr)

        // Shows the stored radius as a bare number in the stored unit.
        findViewById<Button>(R.id.radiusButton).apply {
            val radius = AlertUtils.getPreference(
                this@MainActivity,
                "drarovelPrefs",
                "prefCircleRadius",
                100,
            ) as Int

            text = radius.toString()

            setOnClickListener {
                // The button text is kept current by onValuePicked, so the picker reopens on the
                // last picked value; the text must stay numeric for parseInt.
                val lastRadius = Integer.parseInt(this.text.toString())

                radiusPicker.setValue(lastRadius)
                radiusPicker.show()
            }
        }

        // circle spatial lasso click
        findViewById<Button>(R.id.circleButton).apply {
            setOnClickListener {
                val fragment =
                    AlertUtils.findFragmentByTag(
                        this@MainActivity,
                        DisasterMapFragment::class.java.simpleName,
                    )
                        as DisasterMapFragment

                // draw the circle
                val radius = AlertUtils.getPreference(
                    this@MainActivity,
                    "drarovelPrefs",
                    "prefCircleRadius",
                    100,
                ) as Int

                val unitMultipliers =
                    this@MainActivity.resources.getStringArray(R.array.linear_uom_multiplier)
                // linear_uom_multiplier is indexed with the same unit index as linear_uom_abbr and
                // linear_uom, so the three arrays must stay in the same order.
                val unit = unitMultipliers[AlertUtils.getPreference(this@MainActivity, "drarovelPrefs", "prefCircleRadiusUnitIdx", 0) as Int].toDouble()
                val radiusLayout = this@MainActivity.findViewById<View>(R.id.radiusLayout)
                val distanceLayout = this@MainActivity.findViewById<View>(R.id.distanceLayout)

                // The radius panel's visibility is the toggle state: GONE means the tool is being
                // opened.
                when (radiusLayout.visibility) {
                    View.GONE -> {
                        val data = bottomTitleTextView.tag as GDACSAlert

                        distanceLayout.visibility = View.GONE
                        radiusLayout.visibility = View.VISIBLE
                        fragment.distanceOverlay.updateVisibility(false)
                        // The circle centre is a Pair of longitude then latitude, the reverse of
                        // the GeoPoint(lat, lng) used for the distance start point.
                        fragment.circleOverlay.setCenter(Pair(data.lng, data.lat))
                        fragment.circleOverlay.setRadius(radius * unit)
                        fragment.circleOverlay.updateVisibility(true)
                        // The title is slid with false while a tool panel is open, and with true
                        // once the panel closes.
                        AlertUtils.slideToggle(bottomTitleTextView, false)
                    }

                    else -> {
                        radiusLayout.visibility = View.GONE
                        distanceLayout.visibility = View.GONE
                        fragment.circleOverlay.updateVisibility(false)
                        AlertUtils.slideToggle(bottomTitleTextView, true)
                    }
                }
            }
        }

        // measure distance button click
        findViewById<Button>(R.id.distanceButton).apply {
            // Toggles the distance panel in the same way as the circle button, starting the
            // measurement at the selected alert. The first click shows a hint toast. For example,
            // with count 0 the toast shows and 1 is stored, and with count 1 no toast shows and 2
            // is stored.
            setOnClickListener {
                val distanceLayout = this@MainActivity.findViewById<View>(R.id.distanceLayout)
                val radiusLayout = this@MainActivity.findViewById<View>(R.id.radiusLayout)

                // get the number of times the distance button was clicked from state retainer
                val distButtonClickCount = try {
                    // The count lives in the retainer, so the hint shows once per retainer
                    // lifetime, and it falls back to 0 if stateRetainer is not yet initialised.
                    stateRetainer.get("keyDistButtonClick") as Int? ?: 0
                } catch (e: UninitializedPropertyAccessException) {
                    0
                }

                if (distButtonClickCount == 0) {
                    Toast.makeText(
                        this@MainActivity,
                        "Move the map to measure",
                        Toast.LENGTH_SHORT,
                    ).show()
                }

                // update count
                stateRetainer.put("keyDistButtonClick", distButtonClickCount + 1)

                val fragment =
                    AlertUtils.findFragmentByTag(
                        this@MainActivity,
                        DisasterMapFragment::class.java.simpleName,
                    )
                        as DisasterMapFragment

                // Opening the distance tool closes the radius panel and circle, so at most one of
                // the two tools is shown at a time.
                when (distanceLayout.visibility) {
                    View.GONE -> {
                        val data = bottomTitleTextView.tag as GDACSAlert
                        val startPoint = GeoPoint(data.lat, data.lng)

                        radiusLayout.visibility = View.GONE
                        distanceLayout.visibility = View.VISIBLE
                        fragment.circleOverlay.updateVisibility(false)
                        fragment.distanceOverlay.setStartPoint(startPoint)
                        fragment.distanceOverlay.updateVisibility(true)
                        AlertUtils.slideToggle(bottomTitleTextView, false)
                    }

                    else -> {
                        radiusLayout.visibility = View.GONE
                        distanceLayout.visibility = View.GONE
                        fragment.distanceOverlay.updateVisibility(false)
                        AlertUtils.slideToggle(bottomTitleTextView, true)
                    }
                }
            }
        }

        // distance unit button click
        val uomArray = resources.getStringArray(R.array.linear_uom)
        // Shows the abbreviation for prefDistanceUnitIdx. The popup lists the full names from
        // linear_uom, and a choice stores its index and shows its abbreviation. onDistanceChanged
        // reads the new index on its next update.
        findViewById<Button>(R.id.distanceUnitButton).apply {
            text = uomAbbrArray[AlertUtils.getPreference(
                this@MainActivity,
                "drarovelPrefs",
                "prefDistanceUnitIdx",
                0,
            )
                    as Int,
            ]

            setOnClickListener {
                val popupMenu = PopupMenu(this@MainActivity, it)

                uomArray.indices.forEach { idx ->
                    popupMenu.menu.add(uomArray[idx])
                }

                popupMenu
                    .setOnMenuItemClickListener { item ->
                        val newUnitIdx = uomArray.indexOf(item.toString())
                        AlertUtils.putPreference(
                            this@MainActivity,
                            "drarovelPrefs",
                            "prefDistanceUnitIdx",
                            newUnitIdx,
                        )
                        text = uomAbbrArray[newUnitIdx]
                        true
                    }

                popupMenu.show()
            }
        }

        // add vertex button click
        findViewById<ImageButton>(R.id.addPointButton).apply {
            setOnClickListener {
                val fragment =
                    AlertUtils.findFragmentByTag(
                        this@MainActivity,
                        DisasterMapFragment::class.java.simpleName,
                    )
                        as DisasterMapFragment
                fragment.distanceOverlay.addPoint()
            }
        }

        // remove last point button click
        findViewById<ImageButton>(R.id.undoPointButton).apply {
            setOnClickListener {
                val fragment =
                    AlertUtils.findFragmentByTag(
                        this@MainActivity,
                        DisasterMapFragment::class.java.simpleName,
                    )
                        as DisasterMapFragment

                // removeLastPoint returns false when there is no earlier point, which triggers the
                // toast instead.
                if (!fragment.distanceOverlay.removeLastPoint()) {
                    Toast.makeText(
                        this@MainActivity,
                        "No previous point to remove",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    /**
     * Both selection and reselection call showTab. When the tab at selectedTab is already
     * selected, select() is reported as a reselection, and the layout must still be applied.
     */
    private fun setupTabs() {
        val tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                showTab(tab!!.position)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                showTab(tab!!.position)
            }
        }

        tabLayout.addOnTabSelectedListener(tabListener)
        tabLayout.getTabAt(selectedTab)?.select()
    }

    /**
     * Items with an order above 99 open other screens, while the rest choose a filter, with an
     * unknown id falling back to all alerts. The filter is stored in the retainer either way, the
     * drawer closes, and returning true marks the item selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        if (item.order > 99) {
            when (itemId) {
                R.id.nav_about_and_feedback ->
                    launchActivity(AboutFragmentActivity.companion.createIntent(this))

                R.id.nav_settings ->
                    launchActivity(SettingsActivity.companion.createIntent(this))
            }
        } else {
            alertFilter = when (itemId) {
                R.id.nav_all_alerts -> AllAlertsFilter()
                R.id.nav_cyclones -> CyclonesFilter()
                R.id.nav_drought -> DroughtFilter()
                R.id.nav_earthquakes -> EarthquakesFilter()
                R.id.nav_floods -> FloodsFilter()
                R.id.nav_tsunami -> TsunamiFilter()
                R.id.nav_volcano -> VolcanoFilter()
                R.id.nav_wildfire -> WildfireFilter()
                else -> AllAlertsFilter()
            }

            // Pushes the new filter to both existing fragments and clears the current selection.
            updateToolbarTitle()
        }

        stateRetainer.put("keyAlertFilter", alertFilter)
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Opens the detail screen for the tapped alert id.
     */
    override fun onTextClicked(textId: String, sender: View) {
        launchActivity(AlertDetailActivity.newIntent(this, textId))
    }

    /**
     * The alert is looked up once, before the menu shows, and every action reads it with a
     * non-null assertion. Street view, map pin and share build an intent that is started at the
     * end. The map action moves the camera itself and returns without starting anything.
     */
    override fun onTextLongClicked(textId: String, sender: View) {
        val popupMenu = PopupMenu(this, sender)
        popupMenu.menuInflater.inflate(R.menu.more_incident_cmd, popupMenu.menu)
        val alert = AlertRepository.factory.getInstance(this)
            .getAlert(this, textId)

        popupMenu
            .setOnMenuItemClickListener { item ->
                val intent: Intent = when (item.itemId) {
                    R.id.menu_streetview_incident -> {
                        AlertUtils.createStreetViewIntent(
                            alert!!.lat.toString(),
                            alert.lng.toString(),
                        )
                    }

                    R.id.menu_gmap_incident -> {
                        AlertUtils.createMapPinIntent(
                            alert!!.title,
                            alert.lat.toString(),
                            alert.lng.toString(),
                        )
                    }

                    R.id.menu_map_incident -> {
                        val googleMapFragment =
                            AlertUtils.findFragmentByTag(
                                this,
                                DisasterMapFragment::class.java.simpleName,
                            )
                                as DisasterMapFragment
                        // The map action zooms to level 16 in both layouts; only the two-pane call
                        // passes the focus flag.
                        val newZoomLevel = 16.0f
                        val focusOnMap = true

                        if (isTwoPane()) {
                            googleMapFragment.moveCameraTo(
                                alert!!.lat, alert.lng,
                                newZoomLevel, focusOnMap,
                            )
                            return@setOnMenuItemClickListener true
                        }

                        // select the map tab
                        tabLayout.getTabAt(1)?.select()

                        // Tab 1 was selected first, so showTab already made the map container
                        // visible before the camera moves.
                        googleMapFragment.moveCameraTo(
                            alert!!.lat,
                            alert.lng,
                            newZoomLevel,
                        )
                        return@setOnMenuItemClickListener true
                    }

                    R.id.menu_share_incident -> {
                        // The share text is whatever AlertUtils.describeObject builds from the
                        // alert.
                        AlertUtils.createShareIntent(AlertUtils.describeObject(alert!!))
                    }

                    else -> return@setOnMenuItemClickListener true
                }

                // Reached only by the street view, map pin and share items, since the other
                // branches return early.
                startActivity(intent)
                true
            }

        popupMenu.show()
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> {
            }

            MapsInitializer.Renderer.LEGACY -> {
            }

            else -> {
            }
        }
    }

    /**
     * In two-pane mode, a restored full-screen state is replayed through toggleScreen, which also
     * sets the item's icon. In one-pane mode, the toggle item is hidden and the map actions show
     * only on tab 1. The heatmap item is labelled with the mode the user would switch to next.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_main, menu)

        val menuToggleScreen = menu?.findItem(R.id.menu_toggle_screen)

        when (isTwoPane()) {
            true -> {
                when (screenToggled) {
                    true -> toggleScreen(menuToggleScreen!!)
                    false -> {
                    }
                }
            }

            false -> {
                menuToggleScreen?.isVisible = false
                val visible = selectedTab == 1

                menuIds.forEach { id ->
                    menu?.findItem(id)?.isVisible = visible
                }
            }
        }
        val menuEvent = menu?.findItem(R.id.menu_heatmap)
        val visualization = AlertUtils.getPreference(
            this,
            "drarovelPrefs",
            "prefEventVisualization",
            "Markers",
        ) as String

        // The stored visualization is compared case-insensitively; only "heatmap" gives the
        // Markers label, and any other value gives Heatmap.
        when (visualization.lowercase(Locale.US)) {
            "heatmap" -> {
                menuEvent?.title = "Markers"
                menuEvent?.icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_marker)
            }

            else -> {
                menuEvent?.title = "Heatmap"
                menuEvent?.icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_heatmap)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the screen toggle is handled here; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        val itemId = item.itemId

        if (itemId == R.id.menu_toggle_screen) {
            toggleScreen(item)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets the banner release its resources along with the activity; onPause and onResume pause
     * and resume it in the same way.
     */
    override fun onDestroy() {
        super.onDestroy()
        adView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    /**
     * The message starts as the failure text and keeps it for any result code other than
     * RESULT_OK. The refresh spinner is stopped in every case. A changed KEY_UPDATED is saved as
     * the new last-update time, then the subtitle, title, fragment filters and badges are
     * refreshed. For example, stored "X" and received "X" give "No updates".
     */
    override fun onDownloadResult(mode: Int, resultCode: Int, data: Bundle) {
        var message = "Unable to retrieve feed"
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)

        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.setRefreshing(false)
        }

        if (resultCode == Activity.RESULT_OK) {
            val updatedTime = data.getString("KEY_UPDATED") ?: ""
            val lastUpdated = AlertUtils.getPreference(
                this,
                "drarovelPrefs",
                "prefLastUpdated",
                "",
            ) as String

            if (updatedTime.contentEquals(lastUpdated)) {
                message = "No updates"
            } else {
                // The toast reports the repository's getAlertCount after the download.
                val recordCounted = AlertRepository.factory.getInstance(this).getAlertCount()

                AlertUtils.putPreference(
                    this,
                    "drarovelPrefs",
                    "prefLastUpdated",
                    updatedTime,
                )
                supportActionBar?.subtitle = updatedTime
                // updateToolbarTitle also reapplies the filter to both fragments, so their
                // contents refresh, and it clears the selection.
                updateToolbarTitle()
                updateNavigationBadges(navigationView)
                message = "Downloaded $recordCounted records"
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * prefFeedMaxRecords is stored as a string and parsed with parseInt, so it must hold digits.
     * The service is started with mode 1 and the result receiver, and the spinner stays on until
     * onDownloadResult stops it.
     */
    override fun onRefresh(sender: SwipeRefreshLayout) {
        AlertUtils.getPreference(
            this,
            "drarovelPrefs",
            "prefFeedIdx",
            0,
        ) as Int
        val maxRecords = AlertUtils.getPreference(
            this,
            "drarovelPrefs",
            "prefFeedMaxRecords",
            "10",
        ) as String

        val intent = DownloadService.createIntent(
            this,
            1,
            resultReceiver,
            Integer.parseInt(maxRecords),
        )

        startService(intent)

        if (!sender.isRefreshing) {
            sender.setRefreshing(true)
        }
    }

    /**
     * Clears the selection in the fields and the retainer, hides the sheet and both tool panels,
     * and collapses the sheet. It then clears the list highlight by setting position -1, and
     * updateToolbarTitle reuses it after each filter change.
     */
    override fun onMapInteraction() {
        bottomSheet.visibility = View.GONE
        stateRetainer.put("keySelectedMarkerId", "")
        selectedMarkerId = ""
        selectedMarkerType = ""

        hiddenViews.forEach {
            hiddenViews[it.key]?.visibility = View.GONE
        }

        BottomSheetBehavior.from(bottomSheet)
            .state = BottomSheetBehavior.STATE_COLLAPSED

        val alertListFragment =
            AlertUtils.findFragmentByTag(this, AlertListFragment::class.java.simpleName)
                as AlertListFragment

        alertListFragment.getAlertAdapter().setSelectedPosition(-1)
    }

    /**
     * Activity launches from the drawer, list taps and the More info button go through here, and
     * the consent status is read before each start.
     */
    private fun launchActivity(intent: Intent) {
        consentManager.getStatus().apply {
            if (this != ConsentStatus.NON_PERSONALIZED) {
            }
        }

        startActivity(intent)
    }

    /**
     * Works on the toolbar's menu, which is the one inflated in onCreateOptionsMenu; ids not found
     * there are skipped by the safe call.
     */
    private fun setMenuItemsVisible(visible: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        for (id in menuIds) {
            toolbar.menu.findItem(id)?.isVisible = visible
        }
    }

    /**
     * Used only in the two-pane layout, it flips the list container between visible and gone so
     * the map pane can take the space. The icon shows the next action: the two-pane icon while the
     * list is hidden, and the full-screen icon otherwise. The new state is saved in the field and
     * the retainer, then both layouts are remeasured.
     */
    private fun toggleScreen(item: MenuItem) {
        val rhsLayout = findViewById<View>(R.id.container)
        val lhsLayout = findViewById<View>(R.id.container_map)

        val visibility = if (rhsLayout.visibility == View.GONE) View.VISIBLE else View.GONE
        rhsLayout.visibility = visibility

        val iconId = when (visibility) {
            View.GONE -> R.drawable.ic_menu_two_pane
            else -> R.drawable.ic_menu_full_screen
        }

        item.setIcon(iconId)
        screenToggled = visibility == View.GONE
        stateRetainer.put("keyToggleScreen", screenToggled)
        lhsLayout.requestLayout()
        findViewById<View>(R.id.twoPaneLayout).requestLayout()
    }

    /**
     * For each badged drawer item, counts the repository's alerts that pass that item's filter.
     * For example, eight ids give eight badges, and an id without a filter shows the total.
     */
    private fun updateNavigationBadges(navigationView: NavigationView) {
        val menu = navigationView.menu
        val alertRepository = AlertRepository.factory.getInstance(this)

        for (id in navItemIds) {
            val menuItem = menu.findItem(id)
            val filter = AlertUtils.getFilterForNavId(id)
            val alerts = alertRepository.getAllAlerts(this)
            val count = filter?.filterAlerts(alerts)?.size ?: alerts.size

            // Each badge is the item's TextView action view and shows the alert count. When
            // getFilterForNavId returns null, the count is the total number of alerts.
            setBadgeText(menuItem?.actionView as TextView, count.toString())
        }
    }

    /**
     * Styles the badge as bold text centred vertically beside the menu item's title.
     */
    private fun setBadgeText(textView: TextView, text: String) {
        textView.text = text
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * Loads the interstitial and the banner with the same personalization flag.
     */
    private fun updateAds(addPersonalized: Boolean) {
        AlertUtils.loadInterstitialAd(this, interstitialAd, addPersonalized)
        AlertUtils.loadBannerAd(this, adView, addPersonalized)
    }

    /**
     * Position 0 shows the list, and also hides and collapses the sheet because the sheet belongs
     * to the map. Position 1 shows the map and its toolbar actions. Any other position only
     * triggers a relayout, and the tab is saved only in the one-pane layout.
     */
    private fun showTab(position: Int) {
        val rhsLayout = findViewById<View>(R.id.container)
        val lhsLayout = findViewById<View>(R.id.container_map)

        if (!isTwoPane()) {
            stateRetainer.put("keySelectedTab", position)
        }

        when (position) {
            0 -> {
                bottomSheet.visibility = View.GONE
                BottomSheetBehavior.from(bottomSheet)
                    .state = BottomSheetBehavior.STATE_COLLAPSED
                rhsLayout.visibility = View.VISIBLE
                lhsLayout.visibility = View.GONE
                rhsLayout.requestLayout()
                setMenuItemsVisible(false)
            }

            1 -> {
                rhsLayout.visibility = View.GONE
                lhsLayout.visibility = View.VISIBLE
                lhsLayout.requestLayout()
                setMenuItemsVisible(true)
            }
        }

        findViewById<View>(R.id.onePaneLayout).requestLayout()
    }

    private fun isTwoPane(): Boolean {
        return isTwoPaneLayout
    }

    /**
     * Uses the same "All"-to-empty mapping as setupFragments, but filters the existing fragments
     * instead of recreating them. It then clears the selection, which may not match the new
     * filter.
     */
    private fun updateToolbarTitle() {
        val newFilterName = when (alertFilter.name) {
            "All" -> ""
            else -> alertFilter.name
        }

        val title = when (alertFilter.name) {
            "All" -> getString(R.string.app_name)
            else -> AlertUtils.humanizeName(alertFilter.name)
        }

        supportActionBar?.title = title
        applyFilterToFragment(AlertListFragment::class.java.simpleName, newFilterName)
        applyFilterToFragment(DisasterMapFragment::class.java.simpleName, newFilterName)
        onMapInteraction()
    }

    /**
     * The fragment is found by tag and dispatched by its type; a missing fragment matches no
     * branch, so nothing happens.
     */
    private fun applyFilterToFragment(tag: String, newFilterSelection: String) {
        val fragment = AlertUtils.findFragmentByTag(this, tag)

        when (fragment) {
            is AlertListFragment -> fragment.applyFilter(newFilterSelection)
            is DisasterMapFragment -> fragment.setFilter(newFilterSelection)
        }
    }

    /**
     * Both values are multiplied by 1000 and divided by the chosen unit's multiplier, then shown
     * with four decimals using a US locale. For example, a distance of 2.5 with multiplier "1000"
     * shows "2.5000".
     */
    override fun onDistanceChanged(distance: Double, lastSegment: Double) {
        val distanceUnitIdx = AlertUtils.getPreference(
            this,
            "drarovelPrefs",
            "prefDistanceUnitIdx",
            0,
        ) as Int
        val unitMultipliers = resources.getStringArray(R.array.linear_uom_multiplier)
        val unitMultiplier = unitMultipliers[distanceUnitIdx].toDouble()
        val distanceTextView = findViewById<Button>(R.id.distanceValueButton)
        val lastSegmentTextView = findViewById<Button>(R.id.bearingValueUnitButton)

        distanceTextView.text =
            String.format(Locale.US, "%.4f", distance * 1000.0 / unitMultiplier)

        // lastSegment, from the last point to the camera target, is shown the same way.
        lastSegmentTextView.text =
            String.format(Locale.US, "%.4f", lastSegment * 1000.0 / unitMultiplier)
    }

    /**
     * Records the alert id and type in the fields and the retainer, shows the sheet collapsed and
     * fills the title. The loaded alert, or null, becomes the title's tag for the other handlers.
     * In two-pane mode, the matching list row is highlighted and scrolled to. The three button
     * listeners are set again on every selection, so each click acts on the newest alert.
     */
    override fun onAlertSelected(alertId: String, position: Int, alertType: String) {
        val bottomTitleTextView = bottomSheet.findViewById<TextView>(R.id.bottomTitleTextView)
        val alertRepository = AlertRepository.factory.getInstance(this)
        val moreInfoButton = findViewById<Button>(R.id.moreInfoButton)
        val directionsButton = findViewById<Button>(R.id.directionsButton)
        val linkButton = bottomSheet.findViewById<Button>(R.id.openLinkButton)

        BottomSheetBehavior.from(bottomSheet)
            .state = BottomSheetBehavior.STATE_COLLAPSED

        stateRetainer.put("keySelectedMarkerId", alertId)
        selectedMarkerId = alertId
        stateRetainer.put("KeySelectedMarkerType", alertType)
        selectedMarkerType = alertType
        bottomSheet.visibility = View.VISIBLE

        val data = alertRepository.getAlert(this, alertId)

        bottomTitleTextView.text = data?.description ?: "No title"
        bottomTitleTextView.tag = data

        AlertUtils.slideToggle(bottomTitleTextView, true)

        // highlight and scroll to the selected alert in the list
        if (isTwoPane()) {
            val fragment =
                AlertUtils.findFragmentByTag(this, AlertListFragment::class.java.simpleName)
                    as AlertListFragment
            fragment.getAlertAdapter().setSelectedPosition(position)
            fragment.scrollToPosition(position)
        }

        linkButton.setOnClickListener {
            val link = data!!.link

            // A link whose text is non-empty opens in a viewer activity in a new task; an empty
            // link shows a toast instead.
            if (link.toString().isNotEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(link.toString())
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                Toast.makeText(this, "No link to open", Toast.LENGTH_SHORT).show()
            }
        }

        moreInfoButton.isEnabled = true
        // The More info click reads the event id back from the button's tag rather than from the
        // captured alert.
        moreInfoButton.tag = data?.eventID
        moreInfoButton
            .setOnClickListener {
                launchActivity(AlertDetailActivity.newIntent(this, it.tag.toString()))
            }

        directionsButton.setOnClickListener {
            startActivity(
                AlertUtils.createMapPinIntent(
                    data!!.title,
                    data.lat.toString(),
                    data.lng.toString(),
                ),
            )
        }
    }

    /**
     * Any status other than NON_PERSONALIZED requests personalized ads.
     */
    override fun onStatusChanged(status: ConsentStatus) {
        updateAds(status != ConsentStatus.NON_PERSONALIZED)
    }

    /**
     * Creates the dialog used to pick the circle radius
     */
    private fun createRadiusPicker(
        startingValue: Int,
        title: String,
        uomSelectedIndex: Int,
        optionId: Int,
    ): WheelPickerDialog {
        // The dialog reports to this activity through onValuePicked and offers linear_uom as unit
        // choices, starting at uomSelectedIndex. The title argument is applied through setTitle.
        return WheelPickerDialog(
            this,
            6,
            startingValue,
            "Circle radius",
            optionId,
            R.array.linear_uom,
            uomSelectedIndex,
        ).apply {
            setTitle(title)
            setListener(this@MainActivity)
            // Keeps the soft keyboard closed when the dialog opens.
            window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
            )
        }
    }

    /**
     * Grabs value selected by user
     *
     * @param optionId the option defined by the call to the component
     * @param pickedValue the picked value
     */
    override fun onValuePicked(optionId: Int, pickedValue: Int, selectedSubchoice: Int) {
        // The selected unit index picks both the label abbreviation and the multiplier. For
        // example, a picked value of 50 with multiplier string "1000" gives a radius of 50000.0.
        // The raw value and unit index are saved, so the circle button and the next launch use
        // them.
        val uomAbbrArray = resources.getStringArray(R.array.linear_uom_abbr)
        val uom = uomAbbrArray[selectedSubchoice]
        val unitMultipliers = resources.getStringArray(R.array.linear_uom_multiplier)
        val unitMultiplier = unitMultipliers[selectedSubchoice].toDouble()
        val radius = pickedValue.toDouble() * unitMultiplier

        // display the radius value in whatever unit was set when picker selection was made
        findViewById<Button>(R.id.radiusButton).text = pickedValue.toString()
        findViewById<Button>(R.id.radiusLabelButton).text =
            String.format(Locale.US, "%s (%s)", "Radius", uom)

        AlertUtils.putPreference(
            this,
            "drarovelPrefs",
            "prefCircleRadius",
            pickedValue,
        )
        AlertUtils.putPreference(
            this,
            "drarovelPrefs",
            "prefCircleRadiusUnitIdx",
            selectedSubchoice,
        )

        // draw the circle
        val fragment =
            AlertUtils.findFragmentByTag(this, DisasterMapFragment::class.java.simpleName)
                as DisasterMapFragment
        // Only the radius changes; the circle's centre and visibility stay as the circle button
        // left them.
        fragment.circleOverlay.setRadius(radius)
    }
}
