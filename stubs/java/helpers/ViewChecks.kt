// Stand-in for the analytics SDK's view and attribute helpers (outside library; members called only).
package helpers

import android.view.View

object ViewChecks {
    fun isAttached(view: View): Boolean = view.isAttachedToWindow
}

object AttributeEncoder {
    // OpenTelemetry JSON attribute list: [{key, value: {<kind>Value: v}}].
    fun encode(attributes: Map<*, *>): Any = attributes.map { (key, value) ->
        val typed = when (value) {
            is Boolean -> mapOf("boolValue" to value)
            is Int, is Long -> mapOf("intValue" to value.toString())
            is Number -> mapOf("doubleValue" to value)
            is Collection<*> -> mapOf("arrayValue" to mapOf("values" to value.map { mapOf("stringValue" to it.toString()) }))
            else -> mapOf("stringValue" to value.toString())
        }
        mapOf("key" to key.toString(), "value" to typed)
    }
}
