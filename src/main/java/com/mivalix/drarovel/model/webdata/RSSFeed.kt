package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Top level class to handle rss feed in XML format.
 */
@Root(name = "rss", strict = false)
data class RSSFeed(
        @field:Element(name = "channel")
        @param:Element(name = "channel")
        var channel: RSSChannel
)
