/*
 * Maps the url attribute of an XML enclosure element, ignoring other content; the default is
 * empty.
 */
package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "enclosure", strict = false)
data class Enclosure(@get:[Attribute(name = "url")] @set:[Attribute(name = "url")] var url: String = "")
