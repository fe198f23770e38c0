/*
 * Dispatches on mode to one of ten branches, each reading up to four untyped slots that must hold
 * the types its branch casts to. Mode 1, built by the secondary constructor, runs a command and
 * streams its output as console events into a replay client. It stops when the stream ends or the
 * integration's isRunning flag is cleared. The other branches forward their slots to one call,
 * post a result to a Handler, publish a value through an AtomicReference and CountDownLatch, or
 * hook a window's first draw.
 */
package app.replay.tasks

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import app.feedback.TaskRunnable
import app.platform.ClipItem
import app.platform.ImageItem
import app.platform.TransferNotifications
import camera.CaptureCallbackWrapper
import com.brimelio.internal.replay.RRPluginEvent
import com.brimelio.internal.replay.capture
import com.razorpay.`RazorpayInitializer$O$$$__o0Oo`
import io.sentry.IScopes
import io.sentry.ProfileChunk
import io.sentry.SentryOptions
import io.sentry.android.core.EnvelopeFileObserverIntegration
import io.sentry.android.core.ScreenshotEventProcessor
import io.sentry.android.core.n0_2
import io.sentry.y0_2
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import recording.FirstDrawListener
import recording.LogcatIntegration
import recording.LogcatParser
import session.ReplayClient

class MultiTaskRunnable(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val mode: Int,
) : Runnable {
    /** Reads the command's output line by line and captures each parsed log line as an rrweb console event. */
    constructor(cmd: ArrayList<*>, integration: LogcatIntegration, parser: LogcatParser, recorder: ReplayClient) : this(
        integration, parser, recorder, cmd, 1
    )

    override fun run() {
        when (mode) {
            // Mode 0 passes its four slots unchanged to ViewRecorder.observeView.
            0 -> ViewRecorder.observeView(
                first as View,
                second as ViewRecorder,
                third as Ref.BooleanRef,
                fourth as ArrayList<WeakReference<ViewTreeObserver>>,
            )
            1 -> {
                val cmd = fourth as ArrayList<String>
                val integration = first as LogcatIntegration
                val parser = second as LogcatParser
                val recorder = third as ReplayClient
                var process: Process? = null
                try {
                    // The command list becomes the argv array and is executed directly, not
                    // through a shell.
                    process = Runtime.getRuntime().exec(cmd.toTypedArray())
                    process.inputStream.bufferedReader().use { reader ->
                        integration.isRunning = true
                        var line: String? = null
                        // isRunning is set to true just before reading, so another thread clearing
                        // it ends the loop after the line in progress; readLine blocks, so a
                        // silent process keeps this thread waiting.
                        do {
                            // The null read at end of stream still passes through the body, where
                            // the isNullOrEmpty check skips it, and then ends the loop.
                            line = reader.readLine()
                            try {
                                val replayClient = integration.replayClient
                                // Lines are recorded only while a replay client exists with an
                                // active session. Lines mentioning BrimeLio or StrictMode are never
                                // recorded.
                                if (replayClient != null && replayClient.isSessionReplayActive() &&
                                    !line.isNullOrEmpty() &&
                                    !line.contains("BrimeLio") && !line.contains("StrictMode")
                                ) {
                                    val entry = parser.parse(line)
                                    if (entry != null) {
                                        val props = LinkedHashMap<String, Any>()
                                        props["level"] = entry.level.toString()
                                        // Tag and message are trimmed and null becomes empty, so
                                        // tag " App " with message "started " gives the payload
                                        // "App: started".
                                        val tag = entry.tag?.trim()?.toString() ?: ""
                                        val message = entry.message?.trim()?.toString() ?: ""
                                        props["payload"] = listOf("$tag: $message")
                                        // The entry's own timestamp in milliseconds is used when
                                        // present; otherwise the integration's date provider
                                        // supplies the current time.
                                        val timestamp = entry.timestamp?.time?.time
                                            ?: integration.config.dateProvider.currentTimeMillis()
                                        listOf(RRPluginEvent("rrweb/console@1", props, timestamp)).capture(recorder)
                                    }
                                }
                            } catch (e: Throwable) {
                                // A line that cannot be handled is skipped.
                            }
                        } while (line != null && integration.isRunning)
                    }
                } catch (e: Throwable) {
                    // Reading stops when the process cannot be started or read.
                }
                // Reached after the reading block exits for any reason; if the command failed to
                // start, process is still null and nothing is destroyed.
                process?.destroy()
            }
            2 -> `RazorpayInitializer$O$$$__o0Oo`.a(
                first as Context,
                second as Application,
                third as `RazorpayInitializer$O$$$__o0Oo`,
                fourth as Handler,
            )
            3 -> {
                val context = first as Context?
                val item = second as ClipItem
                val handler = third as Handler
                val result = fourth as io.flutter.plugin.common.a_2
                // Only ImageItem is accepted; any other ClipItem fails the cast with
                // ClassCastException on this thread. The resolved path, possibly null, is posted
                // with the value 29 to run on the handler's thread.
                val text = TransferNotifications.resolveUri(context!!, (item as ImageItem).uri)
                handler.post(TaskRunnable(result, 29, text))
            }
            4 -> {
                val integration = first as EnvelopeFileObserverIntegration
                val scopes = second as IScopes
                val options = third as SentryOptions
                val path = fourth as String?
                val lock = integration.X
                lock.e()
                try {
                    if (!integration.W) {
                        integration.e(scopes, options, path)
                    }
                } catch (e: Throwable) {
                    // close() runs on both the normal and the failing path; if it fails while an
                    // error is already propagating, its error is added as suppressed so the first
                    // error is the one rethrown.
                    try {
                        lock.close()
                    } catch (closeError: Throwable) {
                        e.addSuppressed(closeError)
                    }
                    throw e
                }
                lock.close()
            }
            5 -> {
                val profiler = first as n0_2
                val scopes = second as IScopes
                val data = third as y0_2
                val options = fourth as SentryOptions
                // Only when f0 reads false is a chunk built from data and options and passed to
                // scopes; otherwise the data is dropped.
                if (!profiler.f0.get()) {
                    val chunk = ProfileChunk(data.a, data.b, data.d, data.c, data.e, data.f, options)
                    chunk.e0 = data.g
                    scopes.captureProfileChunk(chunk)
                }
            }
            6 -> {
                val processor = first as ScreenshotEventProcessor
                val reference = second as AtomicReference<Any?>
                val activity = third as Activity
                val latch = fourth as CountDownLatch
                try {
                    reference.set(processor.a(activity))
                } finally {
                    latch.countDown()
                }
            }
            7 -> {
                val window = first as Window
                val callback = second as Window.Callback
                val onDrawn = third as Runnable
                // peekDecorView returns null when the decor view has not been created yet; then
                // neither the callback nor the draw listener is installed and onDrawn is not run
                // from here.
                val view = window.peekDecorView()
                if (view != null) {
                    window.setCallback(callback)
                    val listener = FirstDrawListener(view, onDrawn)
                    view.viewTreeObserver.addOnDrawListener(listener)
                }
            }
            // Mode 8 passes a completed capture to the wrapped camera callback; every mode above 8
            // or below 0 takes the failure branch.
            8 -> (first as CaptureCallbackWrapper).callback.onCaptureCompleted(
                second as CameraCaptureSession,
                third as CaptureRequest,
                fourth as TotalCaptureResult,
            )
            else -> (first as CaptureCallbackWrapper).callback.onCaptureFailed(
                second as CameraCaptureSession,
                third as CaptureRequest,
                fourth as CaptureFailure,
            )
        }
    }
}
