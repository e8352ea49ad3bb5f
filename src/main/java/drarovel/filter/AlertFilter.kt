/*
 * Each subclass fixes a display name and a GDACS event type code. filterAlerts returns a new list
 * of the alerts whose type matches, ignoring case, so "EQ" passes the earthquake filter.
 */
package drarovel.filter

import com.mivalix.drarovel.model.webdata.GDACSAlert

/**
 * Keeps the alerts of one GDACS event type. The name is the filter's toolbar title and is looked up
 * again by AlertUtils.getFilterByName.
 */
abstract class AlertFilter(val name: String, private val eventType: String) {
    open fun filterAlerts(alerts: ArrayList<GDACSAlert>): ArrayList<GDACSAlert> =
        alerts.filterTo(ArrayList()) { it.eventType.equals(eventType, true) }
}

class AllAlertsFilter : AlertFilter("All", "") {
    /**
     * Returns the given list itself, not a copy, so changes to the result also change the input.
     */
    override fun filterAlerts(alerts: ArrayList<GDACSAlert>) = alerts
}

class CyclonesFilter : AlertFilter("Cyclones", "tc")

class DroughtFilter : AlertFilter("Drought", "dr")

class EarthquakesFilter : AlertFilter("Earthquakes", "eq")

class FloodsFilter : AlertFilter("Floods", "fl")

class TsunamiFilter : AlertFilter("Tsunami", "ts")

class VolcanoFilter : AlertFilter("Volcano", "vo")

class WildfireFilter : AlertFilter("Wildfire", "wf")
