/*
 * Shows disaster alerts on a Google map, either as markers or as a heatmap, with optional grid
 * overlays and a distance line and circle that follow the selected alert. The getMapAsync callback
 * in initMapAsync stores the map, registers the listeners, restores the saved map type and camera
 * from "drarovelPrefs", and builds the distance and circle overlays. onMapLoaded then loads the
 * filtered alerts and builds the marker, heatmap and grid overlays. Marker taps look the alert up
 * in AlertRepository and report it through the host's Callbacks. Menu choices and camera moves are
 * saved as preferences that the load path reads back.
 */
package app.map

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import app.alerts.AlertRepository
import app.common.GeoPoint
import app.common.OverlayManager
import com.mivalix.drarovel.R
import com.mivalix.drarovel.model.webdata.GDACSAlert
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import drarovel.util.AlertUtils
import java.lang.ref.WeakReference
import java.util.Locale
import yuku.ambilwarna.AmbilWarnaDialog

/*
    The interaction point with the device Maps service.
 */
class DisasterMapFragment : SupportMapFragment(),
        GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapLoadedCallback,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Null until getMapAsync delivers the map. Methods that use map!!, such as moveCamera,
     * onMapLoaded and setFilter, throw if they are called before then.
     */
    private var map: GoogleMap? = null
    /**
     * Assigned only at the end of the getMapAsync callback. The same callback registers the click
     * listeners, and onMapClick and onMarkerClick read this field and circleOverlay.
     */
    lateinit var distanceOverlay : DistanceOverlay
    lateinit var circleOverlay : CircleOverlay
    /**
     * Holds the filtered list that both the marker and heatmap overlays are built from.
     * onMarkerClick reports an alert's position in this list as its index.
     */
    private var alerts : ArrayList<GDACSAlert> = ArrayList()
    /**
     * Starts as a do-nothing implementation so calls need no null checks. onAttach replaces it
     * with the host context.
     */
    private var callbacks : Callbacks = noOpCallbacks
    private var heatmapOverlay : HeatmapOverlay? = null
    private var gridOverlay : GridOverlay? = null
    private var tileGridOverlay : GraticuleOverlay? = null
    private var markerOverlay : AlertOverlay? = null
    /**
     * Colour preference kept as a Long. setGridType and applyGridPreferences reread it from
     * preferences before using it.
     */
    private var gridLineColor = 0L
    /**
     * Set from the arguments in onCreate and by setFilter. loadAlerts resolves it through
     * AlertUtils.getFilterByName.
     */
    private var filterName : String = ""

    /**
     * Registered as the map's camera-idle listener. It collects the two grid overlays and this
     * fragment.
     */
    private val overlayManager = OverlayManager()

    companion object {
        // A weak reference, so the companion object does not keep a fragment alive after the
        // system releases it.
        private var instance: WeakReference<DisasterMapFragment>? = null

        // Synchronized so that two concurrent callers cannot each create and register a separate
        // fragment.
        @Synchronized
        fun getInstance(lat: Double = 0.0, lng:Double = 0.0,
                        label:String = "No Label", filterName: String = ""): DisasterMapFragment {
            val args = Bundle()
            args.putString("label", label)
            args.putDouble("lat", lat)
            args.putDouble("lng", lng)
            args.putString("filter_name", filterName)
            // The fragment is a weak singleton. A live instance is reused and only its arguments
            // are swapped. filterName is read from them in onCreate, so a new filter on a reused
            // instance needs setFilter.
            // Held in a local, so garbage collection cannot clear the fragment before it is
            // returned.
            var fragment = instance?.get()
            if (fragment == null) {
                fragment = DisasterMapFragment()
                fragment.arguments = args
                this.instance = WeakReference(fragment)
            } else {
                fragment.arguments = args
            }
            return fragment
        }
    }

    /**
     * The host context must implement this. onAttach throws an IllegalStateException otherwise.
     */
    interface Callbacks {
        fun onAlertSelected(textId: String, index: Int, sender: String)
        fun onMapInteraction()
    }

    private object noOpCallbacks : Callbacks {
        override fun onAlertSelected(textId: String, index: Int, sender: String) {}
        override fun onMapInteraction() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playServicesErrorDialog = AlertUtils.getPlayServicesErrorDialog(requireActivity())
        // With a Play Services error, the dialog is shown and setup stops here: filterName stays
        // empty and the options menu is never enabled.
        if (playServicesErrorDialog != null) { playServicesErrorDialog.show(); return }
        // A missing argument bundle or key falls back to the empty name, and loadAlerts then gets
        // whatever getFilterByName returns for it.
        filterName = arguments?.getString("filter_name") ?: ""
        setHasOptionsMenu((true))
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is Callbacks){
            throw IllegalStateException(context.javaClass.simpleName +
            " must implement Callbacks of GoogleMapFragment")
        }
        this.callbacks = context as Callbacks
    }

    fun moveCameraTo(lat: Double, lng: Double, zoom: Float, animate: Boolean = false) {
        val newCenter = LatLng(lat, lng)
        if (animate) {
            map?.animateCamera(CameraUpdateFactory.newLatLngZoom(newCenter, zoom))
        } else {
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(newCenter, zoom))
        }
    }
    /**
     * Keeps the current zoom. zoom!! throws if the map has not been delivered yet.
     */
    fun moveCamera(lat: Double, lng: Double, animate: Boolean) {
        var zoom = this.map?.cameraPosition?.zoom
        moveCameraTo(lat, lng, zoom!!, animate)
    }

    /**
     * onActivityCreated runs after the fragment's view exists, so initMapAsync can capture that
     * view for the layout listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initMapAsync()
    }

    /**
     * A tap on empty map hides the distance and circle overlays until the next marker tap
     * repositions them.
     */
    override fun onMapClick(gMapPt: LatLng) {
        circleOverlay.updateVisibility(false)
        distanceOverlay.updateVisibility(false)
        callbacks.onMapInteraction()
        return
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // sender stays empty unless the marker belongs to markerOverlay.
        var sender = ""
        if (markerOverlay!!.containsMarker(marker)) {
            sender = AlertOverlay::class.java.simpleName
        }

        val alertRepository = AlertRepository.factory.getInstance(requireActivity())
        circleOverlay.updateVisibility(false)
        distanceOverlay.updateVisibility(false)
        callbacks.onMapInteraction()
        // Markers without a String tag stop here, after the overlays are hidden and the
        // interaction is reported. Returning false, here and below, lets the map keep its default
        // marker behaviour of centring the marker and opening its info window.
        val alertId = marker.tag as String? ?: return false
        val selectedAlert = alertRepository.getAlert(requireActivity(), alertId)
        // This is -1 when the repository's alert is not found in the filtered list, which depends
        // on how GDACSAlert defines equality.
        val index = alerts.indexOf(selectedAlert)
        distanceOverlay.setStartPoint(GeoPoint(selectedAlert!!.lat!!, selectedAlert.lng!!))
        // The centre pair is ordered longitude first, the same order as the Triple passed to
        // CircleOverlay in initMapAsync.
        circleOverlay.setCenter(Pair(selectedAlert.lng, selectedAlert.lat))
        callbacks.onAlertSelected(alertId, index, sender)
        return false
    }

    override fun onInfoWindowClick(marker: Marker) {
    }

    private fun applyEventVisualization() {
        val mode = AlertUtils.getPreference(requireActivity(),
            "drarovelPrefs", "prefEventVisualization", "Markers") as String
        // Case-insensitive. In "Heatmap" mode the heatmap is shown and the markers are hidden.
        // Any other value shows the markers.
        if (mode.equals("Heatmap", true)) {
            markerOverlay?.updateVisibility(false)
            heatmapOverlay?.setOverlayVisible(true)
        } else {
            markerOverlay?.updateVisibility(true)
            heatmapOverlay?.setOverlayVisible(false)
        }
    }

    /**
     * Runs once the map has rendered. Any previous overlays are hidden before they are replaced,
     * so their drawings do not stay on the map beside the new ones.
     */
    override fun onMapLoaded() {
        alerts = loadAlerts(filterName)

        markerOverlay?.let { if (it.isVisible()) it.updateVisibility(false)}
        markerOverlay = AlertOverlay(requireActivity(), map!!, alerts)

        heatmapOverlay?.let { if (it.isVisible()) it.setOverlayVisible(false)}
        heatmapOverlay = HeatmapOverlay(requireActivity(), map!!, alerts)
        applyEventVisualization()

        gridLineColor = AlertUtils.getPreference(requireActivity(),
                "drarovelPrefs", "prefGridLineColor", Color.BLACK.toLong()) as Long

        val gridChoiceIndex = AlertUtils.getPreference(requireActivity(),
                "drarovelPrefs", "prefGridTypeIdx", 0) as Int

        // Both grid overlays are created, registered with overlayManager and shown. setGridType
        // then hides the ones not chosen. For example, index 2 hides GridOverlay and recolours and
        // keeps GraticuleOverlay.
        gridOverlay = GridOverlay(requireActivity(), map!!)
        tileGridOverlay = GraticuleOverlay(requireActivity(), map!!)
        overlayManager.add(gridOverlay!!)
        overlayManager.add(tileGridOverlay!!)
        gridOverlay?.updateVisibility(true)
        tileGridOverlay?.updateVisibility(true)

        setGridType(gridChoiceIndex)
    }

    /**
     * Rebuilds the marker and heatmap overlays the same way onMapLoaded does but leaves the grids
     * alone. It needs the map, because map!! throws before getMapAsync has delivered it.
     */
    fun setFilter(filterName: String) {
        this.filterName = filterName
        alerts = loadAlerts(filterName)

        markerOverlay?.let { if (it.isVisible()) it.updateVisibility(false) }
        markerOverlay = AlertOverlay(requireActivity(), map!!, alerts!!)

        heatmapOverlay?.let { if (it.isVisible()) it.setOverlayVisible(false) }
        heatmapOverlay = HeatmapOverlay(requireActivity(), map!!, alerts!!)
        applyEventVisualization()
    }

    /**
     * The saved target and zoom are what initMapAsync reads back to place the camera the next time
     * the map starts.
     */
    override fun onCameraIdle() {
        if (this.map == null) return
        val target = this.map!!.cameraPosition.target
        val zoom = this.map!!.cameraPosition.zoom
        AlertUtils.putPreference(requireActivity(),
                "drarovelPrefs", "lat", target.latitude)

        AlertUtils.putPreference(requireActivity(),
                "drarovelPrefs", "lng", target.longitude)

        AlertUtils.putPreference(requireActivity(),
                "drarovelPrefs", "zoom", zoom)
    }

    /**
     * Frames every marker by animating the camera to the overlay's bounds with 50 pixels of
     * padding.
     */
    private fun fitAllMarkers() {
        val w = view?.measuredWidth
        val h = view?.measuredHeight

        // A measured size of zero means the view has not been laid out, so there is no area to fit
        // the bounds into.
        if ((w != null && w == 0) || (h != null && h == 0)) {
            return
        }
        // Returns when there is no marker overlay or it yields no bounds.
        val boundsBuilder = markerOverlay?.computeBounds() ?: return
        map?.animateCamera(CameraUpdateFactory.newLatLngBounds(
                boundsBuilder, w!!, h!!, 50))
    }

    /**
     * Saves the same three values as onCameraIdle, so the position is stored even if no idle event
     * fired after the last move.
     */
    override fun onPause() {
        super.onPause()
        val googleMap = map ?: return
        val target = googleMap.cameraPosition.target
        val zoom = googleMap.cameraPosition.zoom
        AlertUtils.putPreference(requireActivity(), "drarovelPrefs", "lat", target.latitude)
        AlertUtils.putPreference(requireActivity(), "drarovelPrefs", "lng", target.longitude)
        AlertUtils.putPreference(requireActivity(), "drarovelPrefs", "zoom", zoom)
    }

    /**
     * Does nothing but unregister itself, so it runs only for the first layout pass after
     * initMapAsync adds it. It removes itself from the view of the current weak singleton.
     */
    override fun onGlobalLayout() {
        val mapView = instance?.get()?.view

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mapView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        } else {
            @Suppress("DEPRECATION")
            mapView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        }
    }

    /**
     * The view is captured before the asynchronous request, because the callback runs later.
     */
    private fun initMapAsync() {
        val w = view
        getMapAsync { googleMap ->
            map = googleMap
            map!!.setOnMapClickListener(this)
            map!!.setOnInfoWindowClickListener(this)
            map!!.setOnMarkerClickListener(this)
            // Camera-idle events go to overlayManager rather than directly to this fragment, which
            // is added to the manager on the next line.
            map!!.setOnCameraIdleListener(overlayManager)
            overlayManager.add(this)
            map!!.setOnMapLoadedCallback(this)
            // Set the default Map Type;
            val defaultMapType = AlertUtils.getPreference(requireActivity(),
                    "drarovelPrefs", "prefMapTypeIdx", 0) as Int

            setMapType(defaultMapType)
            // On first use the defaults give zoom 16 at latitude 0.0, longitude 0.0.
            val zoomPref = AlertUtils.getPreference(requireActivity(),
                    "drarovelPrefs", "zoom", 16f) as Float

            val latPref = AlertUtils.getPreference(requireActivity(),
                    "drarovelPrefs", "lat", 0.0) as Double

            val lngPref = AlertUtils.getPreference(requireActivity(),
                    "drarovelPrefs", "lng", 0.0) as Double

            moveCameraTo(latPref, lngPref, zoomPref, true)
            val treeObserver = w?.viewTreeObserver
            treeObserver?.addOnGlobalLayoutListener(this)
            // Both overlays start at the restored camera position, before any alert has been
            // tapped.
            distanceOverlay = DistanceOverlay(requireActivity(),
                    googleMap, latPref, lngPref)
            circleOverlay = CircleOverlay(requireActivity(), googleMap,
                    Triple(lngPref, latPref, 100000.0))
        }
    }

    /**
     * Index 0 hides both grids, 1 shows only GridOverlay, 2 shows only GraticuleOverlay, and any
     * other value hides both. Nothing happens before the map exists.
     */
    private fun setGridType(index: Int) {
        if (map == null) {
            return
        }
        gridLineColor = AlertUtils.getPreference(requireActivity(),
                "drarovelPrefs", "prefGridLineColor", 0xFF000000L) as Long

        when (index) {
            0 -> {
                // NONE
                gridOverlay?.updateVisibility(false)
                tileGridOverlay?.updateVisibility(false)
            }
            1 -> {
                // GRID
                tileGridOverlay?.updateVisibility(false)
                gridOverlay?.setColor(gridLineColor)
                gridOverlay?.updateVisibility(true)

            }
            2 -> {
                // TILE
                gridOverlay?.updateVisibility(false)
                tileGridOverlay?.setColor(gridLineColor)
                tileGridOverlay?.updateVisibility(true)
            }
            else -> {
                // NONE
                gridOverlay?.updateVisibility(false)
                tileGridOverlay?.updateVisibility(false)
            }
        }
    }
    /**
     * Recolours only the grid overlay that matches the saved grid type, and mode 0 changes
     * nothing. A visible overlay is hidden and shown again so that it is redrawn in the new
     * colour. A hidden one only stores the colour.
     */
    private fun applyGridPreferences() {
        val newColor = AlertUtils.getPreference(requireActivity(),
                "drarovelPrefs", "prefGridLineColor", 0xFF000000L) as Long
        val currentMode = AlertUtils.getPreference(requireActivity(),
                "drarovelPrefs", "prefGridTypeIdx", 0) as Int

        when (currentMode) {
            1 -> {
                val overlay = gridOverlay
                if (overlay != null) {
                    overlay.setColor(newColor)
                    if (overlay.isVisible()) {
                        overlay.updateVisibility(false)
                        overlay.updateVisibility(true)
                    }
                }
            }
            2 -> {
                val overlay = tileGridOverlay
                if (overlay != null) {
                    overlay.setColor(newColor)
                    if (overlay.isVisible()) {
                        overlay.updateVisibility(false)
                        overlay.updateVisibility(true)
                    }
                }
            }
        }
    }

    /**
     * Indices 0 to 3 select normal, satellite, terrain and hybrid, and any other value falls back
     * to normal. These indices are the same as the positions in the layers dialog and the saved
     * prefMapTypeIdx.
     */
    private fun setMapType(index : Int) {
        when (index){
            0 -> { this.map?.mapType = GoogleMap.MAP_TYPE_NORMAL    }
            1 -> { this.map?.mapType = GoogleMap.MAP_TYPE_SATELLITE }
            2 -> { this.map?.mapType = GoogleMap.MAP_TYPE_TERRAIN   }
            3 -> { this.map?.mapType = GoogleMap.MAP_TYPE_HYBRID    }
            else -> {
                this.map?.mapType = GoogleMap.MAP_TYPE_NORMAL
            }
        }
    }
    /**
     * When getFilterByName returns null for the name, every alert from the repository is returned
     * unfiltered.
     */
    private fun loadAlerts(filterName: String): ArrayList<GDACSAlert> {
        val filter = AlertUtils.getFilterByName(filterName)
        val alertRepository = AlertRepository.factory.getInstance(requireActivity())
        val allAlerts = alertRepository.getAllAlerts(requireActivity())
        return filter?.filterAlerts(allAlerts) ?: allAlerts
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        when (item.itemId) {
            R.id.menu_heatmap -> {
                toggleEventVisualization(item)
                return true
            }
            R.id.menu_grid -> {
                val choices = resources.getStringArray(R.array.grid_choices)
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Show Grid")
                // A checked index of -1 preselects no entry. The entry order has to match
                // setGridType's indices, with the colour option at position 3.
                builder.setSingleChoiceItems(choices, -1, {
                    dialog, which ->
                    if (which == 3) {
                        val currentColor = AlertUtils.getPreference(requireActivity(),
                            "drarovelPrefs", "prefGridLineColor", 0xFF000000L) as Long

                        // The stored Long is narrowed to an Int for the picker. For example,
                        // 0xFF000000L becomes -16777216, which is opaque black. onOk widens the
                        // picked Int back to a Long before saving it.
                        val dialog = AmbilWarnaDialog(activity,
                            currentColor.toInt(), object : AmbilWarnaDialog.OnAmbilWarnaListener {
                                override fun onCancel(dialog: AmbilWarnaDialog?) {}
                                override fun onOk(dialog: AmbilWarnaDialog?, color: Int) {
                                    AlertUtils.putPreference(activity!!,
                                        "drarovelPrefs", "prefGridLineColor", color.toLong())

                                    applyGridPreferences()
                                }
                            })
                        dialog.show()
                    } else {
                        // Entries 0 to 2 are applied at once and saved, so that onMapLoaded
                        // restores them later.
                        setGridType(which)
                        AlertUtils.putPreference(requireActivity(),
                            "drarovelPrefs", "prefGridTypeIdx", which)
                    }
                    // The choice list is dismissed right away, and the colour picker stays open as
                    // a separate dialog.
                    dialog.dismiss()
                })
                val alertDialog = builder.create()
                alertDialog.show()
                return true
            }
            R.id.menu_fit_all -> { fitAllMarkers(); return true }
            R.id.menu_layers -> {
                val layers = resources.getStringArray(R.array.map_layers)
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Show Map Layers")
                builder.setSingleChoiceItems(layers, -1, {
                    dialog, which ->
                    layers[which].toString()
                    // The tapped position is passed to setMapType unchanged, so map_layers must
                    // list the layers in setMapType's order.
                    setMapType(which)
                    AlertUtils.putPreference(requireActivity(),
                            "drarovelPrefs", "prefMapTypeIdx", which)
                    dialog.dismiss()
                })
                val alertDialog = builder.create()
                alertDialog.show()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The preference name and key match those that applyEventVisualization reads, so the mode
     * chosen here is also applied when the overlays are rebuilt.
     */
    private fun toggleEventVisualization(item: MenuItem) {
        val prefKey = "prefEventVisualization"
        val prefs = "drarovelPrefs"

        val currentTitle = item.title.toString()
        // The title names the mode this tap switches to. It is saved first and then swapped for
        // the other option: title "Heatmap" saves "Heatmap", shows the heatmap, and relabels the
        // item "Markers".
        AlertUtils.putPreference(requireActivity(), prefs, prefKey, currentTitle)

        // The comparison lowercases with a fixed locale, so the title check does not depend on the
        // device language. Any title other than "Heatmap" switches to markers.
        if (currentTitle.lowercase(Locale.US) == "heatmap") {
            item.title = "Markers"
            item.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_menu_marker)
            heatmapOverlay?.setOverlayVisible(true)
            markerOverlay?.updateVisibility(false)

        } else {
            item.title = "Heatmap"
            item.icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_menu_heatmap)
            heatmapOverlay?.setOverlayVisible(false)
            markerOverlay?.updateVisibility(true)
        }
    }
}
