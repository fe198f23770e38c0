package app.platform

import io.flutter.plugin.common.MethodChannel

/** Invokes [method] with a string argument on [channel] (posted to the channel's thread). */
class MethodCallRunnable(
    private val channel: MethodChannel,
    private val method: String,
    private val argument: String?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        channel.invokeMethod(method, argument, null)
    }
}
