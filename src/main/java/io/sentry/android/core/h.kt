package io.sentry.android.core

import android.os.HandlerThread
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwner
import async.AsyncUtils
import app.events.ListenerRegistry
import app.events.ServiceHolder
import unlock.UnlockObstacle
import app.unlock.ScanStopper
import app.daldaro.client.mic.MicCaptureService
import app.daldaro.client.mirror.ScreenCaptureService
import io.sentry.SentryLevel
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.ndk.NativeScope
import io.sentry.protocol.SentryId
import io.sentry.transport.RateLimiter
import route.PlaybackCallback
import flags.PendingFlag
import fonts.FontPrefetcher
import tasks.ReleaseTask
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * U selects the action and V is cast to the type that case expects, so a mismatched pair fails
 * with ClassCastException.
 */
class h(val U: Int, val V: Any?) : Runnable {

  /**
   * This constructor always builds case 2, with observer as V.
   */
  constructor(marker: J_2, observer: I_2) : this(
                2, observer)

  override fun run() {
    when (U) {
      0 -> (V as j_2).h(true)
      1 -> (V as x_2).a(null, true)
      // A null observer skips the call.
      2 -> (V as I_2?)?.let {
                ProcessLifecycleOwner.c0.Z.b(it)
              }
      3 -> {
                val task = V as e0_2
                val scopes = task.Y
                // The session ends only when Z is set, but replay and the profiler are closed
                // regardless.
                if (task.Z) {
                  scopes.endSession()
                }
                scopes
                  .options
                  .replayController
                  .onAppSessionEnded()
                scopes
                  .options
                  .continuousProfiler
                  .close(false)
              }
      4 -> {
                val task = V as n0_2
                val lock = task.l0_2
                lock.e()
                lock.use { task.i(true) }
              }
      5 -> {
                val profiler = V as q0_2
                var timedOut: Boolean
                // Checking and replacing profiler.g under one lock lets only one runner report the
                // timeout, and the callback receives null.
                synchronized(profiler.e) {
                  val callback = profiler.g
                  timedOut = false
                  if (callback != null) {
                    profiler
                      .a
                      .o(
                        SentryLevel.WARNING,
                        "Timed out waiting for Perfetto profiling result.",
                      )
                    callback.accept(null)
                    profiler.g =
                      p0_2(profiler)
                    timedOut = true
                  }
                }
                // timedOut carries the result out, so NOT_RECORDED is reported after the lock is
                // released.
                if (timedOut) {
                  profiler.i?.a(io.sentry.profiling.c_2.NOT_RECORDED)
                }
              }
      6 -> {
                // Return every queued node to the pool, then reset the queue.
                val queue =
                  (V as z0_2).h
                while (true) {
                  val node = queue.b ?: break
                  // Advance the head before node.c is overwritten, because relinking the node into
                  // the pool destroys its queue link.
                  queue.b = node.c
                  val pool = queue.a
                  node.c = pool.U as x0_2?
                  pool.U = node
                }
                queue.c = null
                queue.d = 0
                queue.e = 0
              }
      7 -> {
                val integration = V as SystemEventsBreadcrumbsIntegration
                integration.o(
                  integration.W
                )
              }
      8 -> {
                val integration = V as AnrProfilingIntegration
                integration.javaClass
                integration.Y =
                  SystemClock.uptimeMillis()
              }
      9 -> (V as io.sentry.internal.modules.e_2).a()
      10 -> {
                (V as io.sentry.android.ndk.d_2)
                  .b
                  .javaClass
                NativeScope.nativeClearAttachments()
              }
      11 -> {
                val strategy = V as io.sentry.android.replay.capture.d_2
                strategy
                  .i
                  ?.close()
                strategy
                  .l
                  .set(0L)
                strategy.k(
                  null
                )
                val id = SentryId.EMPTY_ID
                val sessionRef = strategy
                  .n_2
                sessionRef.javaClass
                // The atomic swap means the task is built only when the id actually changes, so a
                // repeated run does nothing more.
                val previous = sessionRef
                  .a
                  .getAndSet(id)
                if (previous != id) {
                  val task =
                    io.sentry.android.replay.capture.a_2(
                      previous,
                      id,
                      sessionRef
                        .c,
                      0,
                    )
                  val owner = sessionRef.b
                  val options = owner.a
                  // When c() is true, the task is submitted to owner.e. Otherwise it runs inline,
                  // with any Throwable logged at ERROR so it never escapes run.
                  if (options
                      .threadChecker
                      .c()
                  ) {
                    owner
                      .e
                      .submit(
                        io.sentry.android.replay.util.h(
                          ReleaseTask(
                            16,
                            task,
                          ),
                          "CaptureStrategy.runInBackground",
                        )
                      )
                  } else {
                    try {
                      task.invoke()
                    } catch (e: Throwable) {
                      options
                        .logger
                        .F(
                          SentryLevel.ERROR,
                          "Failed to execute task CaptureStrategy.runInBackground",
                          e,
                        )
                    }
                  }
                }
              }
      12 -> {
                val flusher = (V as io.sentry.logger.c_2)
                flusher.Y.a(
                  flusher.V.shutdownTimeoutMillis
                )
              }
      // Behaves exactly like case 12.
      13 -> {
                val flusher = (V as io.sentry.logger.c_2)
                flusher.Y.a(
                  flusher.V.shutdownTimeoutMillis
                )
              }
      14 -> {
                val limiter = V as RateLimiter
                // Iterating a CopyOnWriteArrayList walks a snapshot, so observers added or removed
                // during notification do not disturb the loop.
                for (observer in (limiter.X as CopyOnWriteArrayList<*>).iterator()
                ) {
                  (observer as io.sentry.transport.m_2)
                    .onRateLimitChanged(limiter)
                }
              }
      15 -> (V as PlaybackCallback).javaClass
      16 -> {
                (V as PendingFlag)
                  .pending = false
              }
      17 -> {
                val service = V as MicCaptureService
                // Capture stops only when no audio pipeline is active.
                if (service.audioPipeline == null) {
                  service.stopCapture()
                }
              }
      18 -> {
                val service = V as ScreenCaptureService
                if (service.encoderSession == null) {
                  service.stopCapture()
                }
              }
      19 -> (V as ScanStopper).invoke(UnlockObstacle.FAR)
      20 -> {
                val fontManager =
                  (V as FontPrefetcher)
                    .host
                    .fontManager
                fontManager
                  .prefetchDefaultFontManager()
              }
      21 -> AsyncUtils.cancel(
                (V as ListenerRegistry)
                  .listeners
              )
      22 -> AsyncUtils.cancel(
                (V as ServiceHolder)
                  .scope
              )
      // All executors are interrupted before any wait. Each wait is capped at one second, so three
      // stuck executors take at most about three seconds.
      23 -> {
                for (executor in V as ArrayList<*>)
                  (executor as ExecutorService)
                    .shutdownNow()
                for (executor in V as ArrayList<*>)
                  (executor as ExecutorService)
                    .awaitTermination(1L, TimeUnit.SECONDS)
              }
      24 -> {
                val thread = (V as HandlerThread)
                thread.quit()
                // The join is bounded to one second; the thread may still be alive afterwards.
                thread.join(1000L)
              }
      else -> {
                // Any U outside 0 to 24 treats V as an ExecutorService.
                val service = V as ExecutorService
                service.shutdownNow()
                service.awaitTermination(1L, TimeUnit.SECONDS)
              }
    }
  }

}
