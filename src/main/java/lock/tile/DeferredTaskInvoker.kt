/*
 * Runs one of three deferred jobs chosen by kind, casting the four untyped arguments to the types
 * that job expects. Kind 0 sends one lockFromTile request over a Flutter MethodChannel and hands
 * the reply to LockResultHandler, which may post the same invoker again, so the attempt counter
 * and the self-reference are shared across calls. Kind 1 builds an adapter chain from an engine
 * factory, and every other kind builds a pipeline object. Both of those time their work inside a
 * Trace section and may log the elapsed milliseconds.
 */
package lock.tile

import A.g_2
import A.w_2

import K.f_2

import android.content.Context
import android.os.SystemClock
import android.os.Trace
import android.util.Log

import app.daldaro.client.lock.LockTileService

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.k_2

import java.util.Locale

import kotlin.jvm.internal.Ref

import app.dortabex.d_2
import app.dortabex.e_2

import app.daldaro.device.E_2

import x.t_2
import x.u_2
import x.x_2
import x.y_2

/**
 * What first to fourth hold depends on kind. A mismatched argument fails with ClassCastException
 * at the cast in invoke, not when the object is built.
 */
class DeferredTaskInvoker(@JvmField val first: Any, @JvmField val second: Any, @JvmField val third: Any, @JvmField val fourth: Any, @JvmField val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val attempts = first as Ref.IntRef
                val service = second as LockTileService
                val channel = third as MethodChannel
                val selfRef = fourth as Ref.ObjectRef<*>
                // The count is raised before sending, so the first call leaves attempts at 1.
                // LockResultHandler compares this value against 10 to decide whether to retry.
                attempts.element++
                val peer = service.getApplicationContext().getSharedPreferences("daldaro.lock_tile", 0).getString("peer", null)
                val callback = LockResultHandler(service, attempts, selfRef)
                channel.invokeMethod("lockFromTile", peer, callback)
                Unit
            }
            1 -> {
                val context = first as Context
                val factory = second as f_2
                val engineFactory = third as d_2
                val backend = fourth as k_2
                Trace.beginSection("CameraFactoryAdapter#appComponent")
                val timeNanos = SystemClock.elapsedRealtimeNanos()
                val appComponent = engineFactory.a.value as x_2
                val executor = engineFactory.e
                val logger = engineFactory.d
                val adapter = w_2(context, factory, appComponent, backend, executor, logger)
                val camera2Creator = t.a_2(adapter)
                // Elapsed nanoseconds divided by 1E06 give milliseconds, so 2,500,000 ns prints as
                // 2.500 ms. A null Locale makes String.format apply no localization.
                if (E_2.e(3, "CXCP")) {
                    Log.d("CXCP", "Created CameraFactoryAdapter in " + String.format(
                        null as Locale?, "%.3f ms", (SystemClock.elapsedRealtimeNanos() - timeNanos) / 1E06))
                }
                Trace.endSection()
                camera2Creator
            }
            else -> {
                val permissions = first as e_2
                val context = second as Context
                val factory = third as f_2
                val cameraAdapter = fourth as g_2
                val result: x_2
                // Because endSection sits in finally, the section closes even when a construction
                // step throws. In that case no result is returned.
                try {
                    Trace.beginSection("Create CameraPipe")
                    // The start time is read after the section opens, so the logged time covers
                    // only the construction steps.
                    val timeNanos = SystemClock.elapsedRealtimeNanos()
                    val config = N.e_2.a(context)
                    val frameExecutor = factory.a
                    val frameClock = O.k_2(frameExecutor)
                    val stateAdapter = x.w_2(frameClock, 119)
                    val optionsAdapter = permissions.a
                    val optionsProvider = optionsAdapter.V as f1.h
                    val optionsBackend = optionsAdapter.W as k_2
                    val pipeAdapter = t_2(optionsProvider, optionsBackend, cameraAdapter)
                    result = y_2.a(u_2(config, stateAdapter, pipeAdapter))
                    if (E_2.e(3, "CXCP")) {
                        Log.d("CXCP", "Created CameraPipe in " + String.format(
                            null as Locale?, "%.3f ms", (SystemClock.elapsedRealtimeNanos() - timeNanos) / 1E06))
                    }
                } finally {
                    Trace.endSection()
                }
                result
            }
        }
    }
}
