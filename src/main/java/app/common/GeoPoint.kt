/*
 * Holds a position and measures the great-circle distance between two positions with the haversine
 * formula. Altitude is stored but plays no part in any distance.
 */
package app.common

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A position in degrees. Distances are great-circle distances in kilometres.
 */
class GeoPoint @JvmOverloads constructor(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
) {
    /**
     * Same as distanceBetween with the default radius of 6371.
     */
    fun distanceTo(other: GeoPoint): Double = distanceBetween(other)

    /**
     * Haversine distance to [other] on a sphere of [radius] kilometres, the Earth's mean radius by
     * default.
     */
    @JvmOverloads
    fun distanceBetween(other: GeoPoint, radius: Int = 6371): Double {
        // a is the haversine of the central angle, always between 0 and 1. It is sin² of half the
        // latitude difference plus cos·cos times sin² of half the longitude difference.
        val a = sin(Math.toRadians(other.latitude - latitude) / 2).pow(2) +
            cos(Math.toRadians(latitude)) * cos(Math.toRadians(other.latitude)) *
            sin(Math.toRadians(other.longitude - longitude) / 2).pow(2)
        // The central angle is 2·asin(√a). For example, from 0°,0° to 0°,1° this gives about 111.2
        // km with radius 6371.
        return 2 * radius * asin(sqrt(a))
    }
}
