package app.tasks2

import io.flutter.plugin.common.MethodChannel

/** Sends an event map to the Dart side of [channel]; posted by EventDispatcher (kind 17). */
class TaskRunnable(
    private val channel: MethodChannel,
    private val method: String,
    private val arguments: Map<String, Any?>,
    private val kind: Int,
) : Runnable {
    // The reply is discarded, since invokeMethod gets no result callback.
    override fun run() {
        channel.invokeMethod(method, arguments, null)
    }
}
