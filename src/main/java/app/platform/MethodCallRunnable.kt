package app.platform

import io.flutter.plugin.common.MethodChannel

/** Invokes [method] with [argument] on [channel] (posted to the channel's thread); the reply is discarded. */
class MethodCallRunnable(
    private val channel: MethodChannel,
    private val method: String,
    private val argument: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        channel.invokeMethod(method, argument, null)
    }
}
