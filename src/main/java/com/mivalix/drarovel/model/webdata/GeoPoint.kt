package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Latitude and longitude of an RSS feed point, read from the "geo" namespaced
 * xml data as text.
 *
 * @param geolat latitude as text
 * @param geolong longitude as text
 */
@Namespace(prefix = "geo")
@Root(name = "point", strict = false)
data class GeoPoint(@get:Element(name = "lat") @set:Element(name = "lat") var geolat: String = "",
                    @get:Element(name = "long") @set:Element(name = "long") var geolong: String = "") {
}
