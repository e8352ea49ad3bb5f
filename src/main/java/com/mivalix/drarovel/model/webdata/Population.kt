package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * Population element of a GDACS alert.
 *
 * @param unit value of the "unit" attribute
 * @param value value of the "value" attribute
 * @param text text content of the element
 */
@Root(name = "population")
@Namespace(prefix = "gdacs")
data class Population (@get:Attribute(name = "unit") @set:Attribute(name = "unit") var unit: String = "",
                       @get:Attribute(name = "value") @set:Attribute(name = "value") var value: String = "",
                       @get:Text(required = false) @set:Text(required = false) var text: String = "") {
}
