/*
 * Runs one of four jobs chosen by mode, reading five untyped slots. The two secondary constructors
 * reorder their arguments into those slots and fix the mode. Modes 0 and 2 run work for another
 * thread and hand it over through a Ref or AtomicReference plus a CountDownLatch. Mode 1 attaches
 * a push identity token and reports the token to a callback. Any other mode stops a Bluetooth LE
 * scan once.
 */
package app.replay.tasks

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.view.View
import unlock.UnlockObstacle
import camera.calculation.DispatchLambda
import push.IdentityToken
import push.PushClient
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.core.ViewHierarchyEventProcessor
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

class ScheduledTaskRunnable(
    private val first: Serializable?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val mode: Int,
) : Runnable {
    /** Stops the scan once and then reports the outcome. */
    constructor(finished: Ref.BooleanRef, onDone: DispatchLambda, outcome: UnlockObstacle?, scanner: BluetoothLeScanner, callback: Ref.ObjectRef<*>) :
        this(finished, callback, onDone, outcome, scanner, 3)

    /**
     * Maps to mode 2 with logger in the fourth slot and latch in the fifth, the reverse of the
     * parameter order.
     */
    constructor(hierarchy: AtomicReference<*>, view: View, exporters: List<*>, latch: CountDownLatch, logger: ILogger) :
        this(hierarchy, view, exporters, logger, latch, 2)

    override fun run() {
        when (mode) {
            0 -> {
                val cancelled = first as AtomicBoolean
                val resultRef = second as Ref.ObjectRef<Any?>
                val task = third as Function0<*>
                val recorder = fourth as ViewRecorder
                val latch = fifth as CountDownLatch
                try {
                    // A cancelled task is skipped and resultRef keeps its previous value, but the
                    // latch is still released.
                    if (!cancelled.get()) {
                        resultRef.element = task.invoke()
                    }
                } catch (e: Throwable) {
                    recorder.config.logger.log("Session Replay main-thread hop failed: $e")
                } finally {
                    latch.countDown()
                }
            }
            1 -> {
                val token = first as String?
                val client = second as PushClient
                val firstExtra = third as String?
                val secondExtra = fourth as String?
                val callback = fifth as (String?) -> Any?
                if (token != null) {
                    // The token is stored only while the client is open and not opted out; the log
                    // line and the callback follow either way, and the callback also gets null
                    // when no token came.
                    if (!client.isClosed && !client.config.optOut) {
                        client.identityToken = IdentityToken(token, firstExtra, secondExtra)
                    }
                    client.config.logger.log("Attaching freshly minted identity token to push request.")
                } else {
                    client.config.logger.log("No identity token attached to push request (provider completed null).")
                }
                callback.invoke(token)
            }
            2 -> {
                val reference = first as AtomicReference<Any?>
                val view = second as View
                val exporters = third as List<*>
                val logger = fourth as ILogger
                val latch = fifth as CountDownLatch
                try {
                    val windows = ArrayList<io.sentry.protocol.z_2>(1)
                    val hierarchy = io.sentry.protocol.y_2("android_view_system", windows)
                    // The hierarchy holds a single window, the root node built from view, and it
                    // is published to reference before the latch is released.
                    val root = ViewHierarchyEventProcessor.b(view)
                    windows.add(root)
                    ViewHierarchyEventProcessor.a(view, root, exporters)
                    reference.set(hierarchy)
                    latch.countDown()
                } catch (throwable: Throwable) {
                    logger.F(SentryLevel.ERROR, "Failed to process view hierarchy.", throwable)
                }
            }
            else -> {
                val finished = first as Ref.BooleanRef
                val callback = second as Ref.ObjectRef<*>
                val onDone = third as DispatchLambda
                val outcome = fourth as UnlockObstacle?
                val scanner = fifth as BluetoothLeScanner
                // The flag is set before anything else, so later runs sharing the same flag do
                // nothing.
                if (!finished.element) {
                    finished.element = true
                    // Both the cast of callback.element and stopScan run inside runCatching, so a
                    // missing callback or a failing stop is ignored and onDone still receives
                    // outcome.
                    runCatching {
                        scanner.stopScan(callback.element as ScanCallback)
                    }
                    onDone.invoke(outcome)
                }
            }
        }
    }
}
