/*
 * Passes each map camera-idle event to every added listener in the order they were added. A
 * listener added twice is called twice, and no listener is ever removed.
 */
package app.common

import com.google.android.gms.maps.GoogleMap

/**
 * The map takes one camera-idle listener; this one passes each idle on to every listener added.
 */
class OverlayManager : GoogleMap.OnCameraIdleListener {
    private val listeners = ArrayList<GoogleMap.OnCameraIdleListener>()

    fun add(listener: GoogleMap.OnCameraIdleListener) {
        listeners.add(listener)
    }

    override fun onCameraIdle() {
        listeners.forEach { it.onCameraIdle() }
    }
}
