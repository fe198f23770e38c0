// Stand-ins for the camera library's core, init task, surface request and renderer settings (outside library; members called only).
package app.feedback

import android.content.Context
import chain.Source
import futures.FutureCompleter
import java.util.concurrent.Executor

class CameraCore(@JvmField val executor: Executor)

class InitRunnable(core: CameraCore, context: Context, executor: Executor, attempts: Int, completer: FutureCompleter, startTime: Long) : Runnable {
    override fun run() {}
}

class SurfaceRequestHandle(@JvmField val spec: Spec) {
    fun interface Spec {
        fun supportsYuv(): Boolean
    }
}

class RendererConfig

class FrameSettings(@JvmField val yuvRequested: Boolean)

class CameraSource : Source
