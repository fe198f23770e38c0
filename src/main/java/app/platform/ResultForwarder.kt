package app.platform

import android.os.Handler
import android.os.Looper

import app.camera.DispatchRunnable

import io.flutter.plugin.common.a_2

/**
 * Forwards a value to [sink]: kind 0 hands a map over directly, kind 1 posts a record and any
 * other kind posts an exception, both on the main looper.
 */
class ResultForwarder(
    private val sink: a_2,
    private val kind: Int,
) : (Any) -> Unit {
    /**
     * Kind 0 runs on the caller's thread; the others post to the main looper. A value of the wrong
     * type fails its cast.
     */
    override fun invoke(value: Any) {
        when (kind) {
            0 -> sink.c(value as Map<*, *>)
            1 -> Handler(Looper.getMainLooper()).post(DispatchRunnable(sink, 28, value))
            else -> Handler(Looper.getMainLooper()).post(DispatchRunnable(value as Exception, 29, sink))
        }
    }
}
