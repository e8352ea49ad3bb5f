package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Class representing the feed item in an RSS document
 */
@Root(name = "item", strict = false)
data class RSSItem(
        @get:Element(name = "title")
        @set:Element(name = "title")
        var title: String = "",
        @get:Element(name = "description")
        @set:Element(name = "description")
        var description: String = "",
        @get:Element(name = "enclosure")
        @set:Element(name = "enclosure")
        var enclosure: Enclosure = Enclosure(),
        @get:Element(name = "link")
        @set:Element(name = "link")
        var link: String = "",
        @get:Element(name = "pubDate")
        @set:Element(name = "pubDate")
        var pubDate: String = "",
        @Namespace(prefix = "gdacs")
        @get:Element(name = "fromdate")
        @set:Element(name = "fromdate")
        var fromDate: String = "",
        @Namespace(prefix = "gdacs")
        @get:Element(name = "todate")
        @set:Element(name = "todate")
        var toDate: String = "",
        @Namespace(prefix = "geo")
        @get:Element(name = "Point")
        @set:Element(name = "Point")
        var geoPoint: GeoPoint = GeoPoint(),
        @Namespace(prefix = "gdacs")
        @get:Element(name = "eventtype")
        @set:Element(name = "eventtype")
        var eventType: String = "",
        @Namespace(prefix = "gdacs")
        @get:Element(name = "eventname", required = false)
        @set:Element(name = "eventname", required = false)
        var eventName: String = "",
        @Namespace(prefix = "gdacs")
        @get:Element(name = "alertlevel")
        @set:Element(name = "alertlevel")
        var alertLevel: String = "",
        @Namespace(prefix = "gdacs")
        @get:Element(name = "eventid")
        @set:Element(name = "eventid")
        var eventId: String = "",
        @Namespace(prefix = "gdacs")
        @get:Element(name = "severity", required = false)
        @set:Element(name = "severity", required = false)
        var severity: Severity? = null,
        @Namespace(prefix = "gdacs")
        @get:Element(name = "population", required = false)
        @set:Element(name = "population", required = false)
        var population: Population? = null,
        @Namespace(prefix = "gdacs")
        @get:Element(name = "country", required = false)
        @set:Element(name = "country", required = false)
        var country: String = ""
)
