/*
 * Runs one deferred action picked by an integer code, so one Runnable class can be posted to an
 * executor, handler or view for many unrelated jobs. run() casts target and payload to the types
 * the chosen branch expects, so the pair given at construction must match kind or the task fails
 * with a cast error when it runs. Where a branch changes another object's shared fields, it takes
 * that object's lock around the change. Any kind outside 0..28 falls to the else branch, which
 * passes a single-entry map keyed "image", or null, to result.c.
 */
package app.feedback

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.brimelio.BrimeLioEvent
import com.razorpay.razorpay_flutter.RazorpayDelegate
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs one of several small deferred actions; [kind] selects the action and
 * [target] and [payload] are its two arguments.
 */
class TaskRunnable(
    val target: Any?,
    val kind: Int,
    val payload: Any?,
) : Runnable {
    override fun run() {
        // Each branch reads target and payload as its own pair of types, and the casts are not
        // checked until run() executes.
        when (kind) {
            // Passes the target straight to the payload's d(); TASK_NOTIFY has the same shape with
            // a different target type.
            TASK_BOND_NOTIFY -> {
                val service = target as E.d_2
                val callback = payload as K.l0
                callback.d(service)
            }

            // Cleanup has two stages: the shared object in camera.g is torn down at most once,
            // then the camera's executor and camera.f are stopped on every run. The completer is
            // signalled last, so a waiter sees completion only after both stages.
            TASK_CAMERA_CLEANUP -> {
                val camera = target as E.D_2
                val completer = payload as d0.i_2
                val fullCleanup = camera.g
                if (!fullCleanup.j.getAndSet(true) // Idempotency check
                ) {
                    // The j flag is flipped with getAndSet, so if two threads run this task at
                    // once, only the first resets listener, flow and image set. listener.f is
                    // cleared before the lock, then c, e and d are reset together under
                    // listener.b, so code holding that lock never sees a partial reset.
                    val listener = fullCleanup.e
                    listener.f = false
                    synchronized(listener.b) {
                        listener.c = null
                        listener.e = 0
                        listener.d.clear()
                    }
                    val flow = fullCleanup.f
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.")
                    // compareAndSet(true, false) cancels and drops the job only while collection
                    // is running; a second stop, or a stop before any start, does nothing.
                    if (flow.h_2.compareAndSet(true, false)) {
                        val job = flow.i
                        if (job != null) {
                            job.e(null)
                        }
                        flow.i = null
                    }
                    // getValue() is only called after fullCleanup.a.a() returns true.
                    if (fullCleanup.a.a()) {
                        val imageSet =
                            fullCleanup.a.getValue() as x.x_2
                        synchronized(imageSet.c) {
                            // The check makes a second close of the same image set throw
                            // IllegalStateException instead of calling b() again; d becomes true
                            // only after b() returns.
                            check(!imageSet.d) { "Check failed." }
                            (imageSet.a.e.get() as C.k_2).b()
                            imageSet.d = true
                        }
                    }
                }
                // The executor is shut down only when camera.f is non-null and the executor is an
                // E.r_2; other Executor types are left alone.
                if (camera.f != null) {
                    val executor: Executor = camera.d
                    if (executor is E.r_2) {
                        val processor = executor
                        // Testing isShutdown and calling shutdown() while holding processor.U
                        // keeps two cleanups from both reaching shutdown() on V.
                        synchronized(processor.U) {
                            if (!processor.V.isShutdown) {
                                processor.V.shutdown()
                            }
                        }
                    }

                    camera.f.quit()
                }
                // completer.a(null) is reached only if no step above throws, so a failed cleanup
                // leaves the completer unsignalled.
                completer.a(null)
            }

            TASK_NOTIFY -> {
                val service = target as E.s0_2
                val callback = payload as K.l0
                callback.d(service)
            }

            TASK_DISCONNECT_AND_CLOSE -> {
                val disposable = target as E.C0_2
                val connectable = payload as E.C0_2?
                disposable.a()
                connectable?.a()
            }

            TASK_CLEAR_RESOURCE -> {
                val recorder = target as E.v0_2
                val request = payload as E.N0_2
                recorder.b(request)
            }

            TASK_HIDE_VIEW -> {
                val container = target as ViewGroup
                // endViewTransition ends a transition that kept the view attached during removal,
                // so the container can finish removing it.
                container.endViewTransition(payload as View)
            }

            TASK_REMOVE -> {
                val holder = target as K.K_2
                val timers = payload as Set<E.t_2>
                val bridge = holder.a
                // p2.i0_2.a() runs before bridge.a is taken. For each requested timer, matching
                // keys are gathered first and removed in a second loop, so the map is not changed
                // while its key iterator is open. For example, with one timer whose a is "x" and
                // keys k1 ("x"), k2 ("y") and k3 ("x"), k1 and k3 are removed and k2 stays.
                p2.i0_2.a()
                synchronized(bridge.a) {
                    for (timer in timers) {
                        val iterator = bridge.h_2.keys.iterator()
                        val progressTimersToRemove = ArrayList<E.t_2>()
                        while (iterator.hasNext()) {
                            val progressTimer = iterator.next() as E.t_2
                            if (progressTimer.a.equals(timer.a)) {
                                progressTimersToRemove.add(progressTimer)
                            }
                        }
                        for (progressTimer in progressTimersToRemove) {
                            bridge.h_2.remove(progressTimer)
                        }
                    }
                }
            }

            TASK_ZOOM -> {
                val recorder = target as K.F_2
                val activity = payload as androidx.lifecycle.C_2?
                recorder.l().t().j(activity)
            }

            TASK_MOVE -> {
                val controller = target as K.D_2
                val overlaysToMove = payload as K.I_2
                controller.t().f(overlaysToMove)
            }

            TASK_REMOVE_FROM_OTHER -> {
                val owner = target as K.P_2
                val entry = payload as K.F_2
                // Under owner.a the entry is removed. When the set is then empty, owner.e is
                // signalled with null, and e and d are cleared together. The empty check runs even
                // when the entry was not in the set.
                synchronized(owner.a) {
                    owner.c.remove(entry)
                    if (owner.c.isEmpty()) {
                        owner.e.a(null)
                        owner.e = null
                        owner.d = null
                    }
                }
            }

            TASK_ERROR_CALLBACK -> {
                val bridge = target as K.c0_2
                val stackTrace = payload as String
                try {
                    // If get() throws, the caught exception is logged with the caller-supplied
                    // stack text. It is then wrapped in an
                    // IllegalArgumentException and rethrown out of run().
                    bridge.e.get()
                    // The count passed is the value after decrementing m, so a count of 3 is
                    // reported as 2; l is only read.
                    bridge.e(
                        "Surface terminated",
                        K.c0_2.m.decrementAndGet(),
                        K.c0_2.l.get(),
                    )
                } catch (e: Exception) {
                    app.daldaro.device.E_2.b(
                        "DeferrableSurface",
                        "Unexpected surface termination for $bridge\nStack Trace:\n$stackTrace",
                    )
                    // The exception is built while bridge.a is held, so c and b are read together
                    // for the message. The lock is released as the exception leaves the block.
                    synchronized(
                        bridge.a,
                    ) {
                        throw IllegalArgumentException(
                            String.format(
                                "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                bridge,
                                bridge.c,
                                bridge.b,
                            ),
                            e,
                        )
                    }
                }
            }

            TASK_RUN -> {
                val executor = target as C.a_2
                // countDown is in finally, so a thread waiting on the latch is released even when
                // run() throws; the exception still leaves this task.
                val latch = payload as CountDownLatch
                try {
                    executor.run()
                } finally {
                    latch.countDown()
                }
            }

            TASK_SCAN_AND_CLEANUP -> {
                val processor = target as P2.d_2
                val clock = processor.V
                val spanData = payload as N2.w_2
                try {
                    // The cutoff is the clock reading minus the window from processor.X: a reading
                    // of 10000 and a window of 3000 give 7000. processor.e() is in the inner
                    // finally, so it follows f even when f throws. Any throwable from the cutoff,
                    // from f or from e goes to J.f_2.y and is not rethrown.
                    val oldTime = clock.S.a() -
                            (processor.X.invoke() as Number).toLong()
                    try {
                        val context: Context = processor.U
                        processor.f(spanData, R2.a_2(context), oldTime)
                    } finally {
                        processor.e()
                    }
                } catch (e: Throwable) {
                    J.f_2.y("Native crash scan failed: ", e, '.', clock.E)
                }
            }

            TASK_MIGRATE_BUFFER -> {
                val migrator = target as S2.z_2
                val recorder = payload as S2.x_2
                try {
                    // Any throwable from migrator.b() is handed to J.f_2.y with a message prefix
                    // and is not rethrown.
                    migrator.b()
                } catch (e: Throwable) {
                    J.f_2.y("Session Replay migrateBufferToQueue failed: ", e, '.', recorder.V.E)
                }
            }

            TASK_RUN_AND_RELEASE -> {
                val action = target as () -> Any?
                val owner = payload as T2.l_2
                // owner.l is cleared under owner.i in finally, so the flag is reset whether the
                // action returns or throws.
                try {
                    action.invoke()
                } finally {
                    synchronized(owner.i) {
                        owner.l = false
                    }
                }
            }

            TASK_BUFFER_EVENT -> {
                val migrator = target as S2.z_2
                val event = payload as BrimeLioEvent
                val replay = migrator.e
                // Events are written to disk only while a replay exists and its h().b is true.
                // Otherwise they are kept in memory in migrator.b, but only when there is no
                // replay or its h0 is set; in every other case the event is dropped.
                if (replay != null && (replay.V as S2.x_2).h().b) {
                    val buffer = migrator.d
                    try {
                        // Each event gets its own file, named by d3.a_2.a() plus ".event", in the
                        // directory held in buffer.V.
                        val fileName = "${d3.a_2.a()}.event"
                        val file = File(buffer.V as File, fileName)
                        val stream = FileOutputStream(file)
                        try {
                            val serializer = (buffer.U as O2.e_2).c()
                            val charset: Charset = c4.a_2.a
                            // The writer keeps up to 8192 characters in memory, so flush() is
                            // needed before the stream is closed or buffered text may not reach
                            // the file.
                            val writer: Writer = BufferedWriter(OutputStreamWriter(stream, charset), 8192)
                            serializer.a.i(event, S2.b_2().b, writer)
                            writer.flush()
                        } catch (e: Throwable) {
                            p2.s4_2.a(stream, e)
                            throw e
                        }
                        stream.close()
                        // The name is added under buffer.X only after the stream is closed, so
                        // that list holds only files whose write finished.
                        synchronized(buffer.X) {
                            (buffer.W as ArrayList<Any?>).add(fileName)
                        }
                    } catch (e: Throwable) {
                        (buffer.U as O2.e_2).E.p("Could not write replay buffer file: $e")
                    }
                    // This log line runs whether or not the file write succeeded.
                    migrator.a.E.p("Buffered replay event '${event.event}'. Buffer depth: ${migrator.d.o()}")
                    // migrator.e is read again instead of reusing replay. F is called only when
                    // s0, read under p0, is false and h0 is true.
                    val currentReplay = migrator.e
                    if (currentReplay != null) {
                        val recorder = currentReplay.V as S2.x_2
                        val stopped = synchronized(recorder.p0) { recorder.s0 }
                        if (!stopped && recorder.h0) {
                            recorder.F(migrator)
                        }
                    }
                } else {
                    val currentReplay = migrator.e
                    if (currentReplay == null || (currentReplay.V as S2.x_2).h0) {
                        migrator.b.add(event)
                    }
                }
            }

            TASK_REMOVE_BUFFER -> {
                val notifier = target as T2.j_2
                val task = payload as C.a_2
                // getAndSet(false) reads and clears the flag in one step. If the flag was true, a
                // and then b run; if false, only a runs. When two runs race on a flag that is
                // true, only one of them calls b.
                val wasIdle = notifier.f.getAndSet(false)
                notifier.a(task)
                if (wasIdle) {
                    notifier.b(task)
                }
            }

            TASK_INIT -> {
                val recorder = target as U.c_2
                val request = payload as E.N0_2
                // Counter i is raised before setup. W.i_2.d and W.i_2.c are called on the
                // processor's a and c before the SurfaceTexture is built on texture m and sized to
                // the request's b.
                recorder.i++
                val processor = recorder.a
                W.i_2.d(processor.a, true)
                W.i_2.c(processor.c)
                val texId = processor.m
                val surfaceTexture = SurfaceTexture(texId)
                surfaceTexture.setDefaultBufferSize(request.b.getWidth(), request.b.getHeight())
                val surface = Surface(surfaceTexture)
                val executor = recorder.c
                val listener = E.z_2(recorder, 6, request)
                // listener and executor are stored on the request under request.a, and k is read
                // inside the same block. If k was already set, it is posted through executor at
                // once; if it is null, nothing is posted here.
                val info = synchronized(request.a) {
                    request.l = listener
                    request.m = executor
                    request.k
                }
                if (info != null) {
                    executor.execute(E.G0_2(listener, info, 0))
                }
                // The surface reaches the request before the frame listener is attached;
                // recorder.d is the Handler on which frame callbacks arrive.
                request.a(surface, recorder.c, U.b_2(recorder, request, surfaceTexture, surface))
                surfaceTexture.setOnFrameAvailableListener(recorder, recorder.d)
            }

            TASK_ADD_ONE_SURFACE -> {
                val recorder = target as U.c_2
                val uTextureSurface = payload as U.m_2
                val surface = uTextureSurface.g(
                    recorder.c,
                    Q.c_2(recorder, 1, uTextureSurface),
                )
                // The new surface is passed to recorder.a.g and stored in recorder.h_2 keyed by
                // its source, so adding the same source again replaces the stored entry.
                recorder.a.g(surface)
                recorder.h_2[uTextureSurface] = surface
            }

            TASK_INIT_VIEW -> {
                val recorder = target as V.e_2
                val request = payload as E.N0_2
                recorder.e++
                val processor = recorder.a
                val projectorSpy = request.d
                val size: Size = request.b
                W.i_2.d(processor.a, true)
                W.i_2.c(processor.c)
                // request.d selects texture n when true and o when false. It also decides where
                // the texture is kept: in recorder.i with no frame listener, or in recorder.j with
                // recorder listening on recorder.d. So only a texture built on o sends frame
                // callbacks to recorder.
                val texId = if (projectorSpy) processor.n else processor.o
                val surfaceTexture =
                    SurfaceTexture(texId)
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight())
                val surface = Surface(surfaceTexture)
                request.a(surface, recorder.c, V.d_2(recorder, surfaceTexture, surface))
                if (projectorSpy) {
                    recorder.i = surfaceTexture
                } else {
                    recorder.j = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(
                        recorder,
                        recorder.d,
                    )
                }
            }

            TASK_ADD_ALL_SURFACES -> {
                val recorder = target as U.m_2
                // The consumer is read from the AtomicReference when the task runs, not when it
                // was built; a null there fails the cast and throws.
                val consumer = (payload as AtomicReference<*>).get() as q0.a_2
                consumer.accept(E.k_2(recorder))
            }

            TASK_ADD_REPEAT_SURFACE -> {
                val recorder = target as V.e_2
                val recorderDeferrableSurface =
                    payload as U.m_2
                val recorderSurface = recorderDeferrableSurface.g(
                    recorder.c,
                    Q.c_2(recorder, 2, recorderDeferrableSurface),
                )
                // This follows the TASK_ADD_ONE_SURFACE steps, but the surface is kept in
                // recorder.h and Q.c_2 gets 2 instead of 1.
                recorder.a.g(recorderSurface)
                recorder.h[recorderDeferrableSurface] = recorderSurface
            }

            // A null byte array is passed to the invoked target unchanged.
            TASK_NO_RESET_BUFFERS -> (target as W2.j_2).invoke(payload as ByteArray?)
            TASK_FORWARD_MESSAGE -> {
                val processor = target as X2.e0_2
                val data = payload as X2.W_2
                processor.g(data, true)
            }

            TASK_HANDLE_REPEAT -> {
                val processor = target as X2.e0_2
                val key = payload as String
                // Nothing happens when processor.d() is null. When key differs from
                // processor.d.V.x(), a new X2.W_2 with the new key and the pair's d() and b() is
                // stored through k and sent through g with false. f then runs with the old pair's
                // values whether or not the key changed.
                val pair = processor.d()
                if (pair != null) {
                    val keyChanged = key != processor.d.V.x()
                    if (keyChanged) {
                        val newPair = X2.W_2(key, pair.d(), pair.b())
                        processor.k(newPair)
                        processor.g(newPair, false)
                    }

                    processor.f(pair.d(), pair.b())
                }
            }

            TASK_STORE -> {
                val store = target as G.c_2?
                val captureRequest = payload as E.q0_2
                val callbackTemplates = HashSet<Any?>()
                store?.let { callbackTemplates.addAll(store.a) }
                captureRequest.h_2 as E.D0_2
            }

            TASK_ON_NEW_INTENT -> {
                val activity = target as SignInHubActivity
                val intent = payload as c.w_2
                activity.U.a(c.f_2(intent, activity))
            }

            TASK_ON_SUCCESS -> {
                val razorpay = target as RazorpayDelegate
                val data = payload as String?
                RazorpayDelegate.a(razorpay, data)
            }

            TASK_REPLY -> {
                val result = target as MethodChannel.Result
                // message may be null and is passed to success unchanged.
                val message = payload as String?
                result.success(message)
            }

            else -> {
                val result = target as io.flutter.plugin.common.a_2
                // A non-null path becomes a one-entry map under "image"; a null path passes null
                // to c.
                val path = payload as String?
                result.c(path?.let { mapOf("image" to it) })
            }
        }
    }

    companion object {
        private const val TASK_BOND_NOTIFY = 0
        private const val TASK_CAMERA_CLEANUP = 1
        private const val TASK_DISCONNECT_AND_CLOSE = 2
        private const val TASK_NOTIFY = 3
        private const val TASK_CLEAR_RESOURCE = 4
        private const val TASK_HIDE_VIEW = 5
        private const val TASK_REMOVE = 6
        private const val TASK_ZOOM = 7
        private const val TASK_MOVE = 8
        private const val TASK_REMOVE_FROM_OTHER = 9
        private const val TASK_ERROR_CALLBACK = 10
        private const val TASK_RUN = 11
        private const val TASK_SCAN_AND_CLEANUP = 12
        private const val TASK_MIGRATE_BUFFER = 13
        private const val TASK_RUN_AND_RELEASE = 14
        private const val TASK_BUFFER_EVENT = 15
        private const val TASK_REMOVE_BUFFER = 16
        private const val TASK_ADD_ONE_SURFACE = 17
        private const val TASK_INIT = 18
        private const val TASK_ADD_ALL_SURFACES = 19
        private const val TASK_INIT_VIEW = 20
        private const val TASK_ADD_REPEAT_SURFACE = 21
        private const val TASK_NO_RESET_BUFFERS = 22
        private const val TASK_FORWARD_MESSAGE = 23
        private const val TASK_HANDLE_REPEAT = 24
        private const val TASK_STORE = 25
        private const val TASK_ON_NEW_INTENT = 26
        private const val TASK_ON_SUCCESS = 27
        private const val TASK_REPLY = 28
    }
}
