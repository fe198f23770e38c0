package app.platform

import io.flutter.plugin.common.MethodChannel

/** Adapts a nullable-String callback to a [MethodChannel.Result]; errors and missing handlers report null. */
class MethodResultAdapter(private val callback: (String?) -> Unit) : MethodChannel.Result {
    /**
     * Non-String successes also arrive as null, indistinguishable from errors.
     */
    override fun success(result: Any?) = callback(result as? String)
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = callback(null)
    override fun notImplemented() = callback(null)
}
