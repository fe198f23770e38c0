/*
 * Turns a two-argument callback into a post on the given Handler, so the channel work runs on that
 * handler's thread. kind picks the runnable type and the cast applied to the argument.
 */
package app.platform

import android.os.Handler
import app.tasks2.TaskRunnable
import io.flutter.plugin.common.MethodChannel

class EventDispatcher(
    private val handler: Handler,
    private val channel: MethodChannel,
    private val kind: Int,
) : (Any?, Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(method: Any?, argument: Any?) {
        when (kind) {
        // The casts run on the calling thread, so a wrong argument type throws here, before
        // anything is posted.
        0 -> handler.post(TaskRunnable(channel, method as String, argument as Map<String, Any?>, 17))
        1 -> handler.post(DeferredAction(channel, method as String, argument as Boolean))
        2 -> handler.post(MethodCallRunnable(channel, method as String, argument as String?, 0))
        else -> handler.post(MethodCallRunnable(channel, method as String, argument as String?, 1))
    }
    }
}
