package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Channel containing the RSS feed items.
 *
 * Any other tags from the RSS XML are ignored.
 *
 * @param items list of items.
 *
 */
@Root(name = "channel", strict = false)
data class RSSChannel(@get:Element(name = "title") @set:Element(name = "title") var title: String = "",
                      @get:Element(name = "description") @set:Element(name = "description") var description: String = "",
                      @get:Element(name = "pubDate") @set:Element(name = "pubDate") var pubDate: String = "",
                      @get:ElementList(inline = true, name = "item") @set:ElementList(inline = true, name = "item") var items: List<RSSItem> = ArrayList()) {
}
