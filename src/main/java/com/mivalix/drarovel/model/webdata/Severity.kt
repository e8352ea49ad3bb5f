package com.mivalix.drarovel.model.webdata

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 * Class to hold the severity of an event and its unit information.
 */
@Namespace(prefix = "gdacs")
@Root(name = "severity")
data class Severity(

        @get:Attribute(name = "unit", required = false)
        @set:Attribute(name = "unit", required = false)
        var unit: String = "",
        @get:Attribute(name = "value", required = false)
        @set:Attribute(name = "value", required = false)
        var value: String = "",
        @get:Text(required = false)
        @set:Text(required = false)
        var text: String = ""
)
