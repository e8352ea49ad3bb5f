package com.mivalix.drarovel.model.webdata

/**
 * A single GDACS alert.
 */
data class GDACSAlert(
        var eventID: String = "",
        var title: String = "",
        var description: String = "",
        var enclosure: String = "",
        var link: String = "",
        var pubDate: String = "",

        var fromDate: String = "",
        var toDate: String = "",

        var lat: Double = 0.0,
        var lng: Double = 0.0,

        var eventType: String = "",

        var alertLevel: String = "",

        var eventName: String = "",

        var severity: String = "",
        var severityUnit: String = "",
        var severityValue: String = "",

        var population: String = "",
        var populationUnit: String = "",
        var populationValue: String = "",

        var country: String = "",

        var enclosureStream: String = ""
)
