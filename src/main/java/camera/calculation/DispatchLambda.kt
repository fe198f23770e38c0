/*
 * Implements one Function1 whose behaviour is chosen by kind, with first and second fixed at
 * construction and value supplied on each call. Each branch casts these three to the types it
 * expects, so pairing a kind with the wrong objects usually fails at a cast when invoke runs. The
 * branches merge a camera use case config, hook session-replay listeners onto a decor view, post
 * log records as OTLP JSON, stream Gson output, relay preview geometry to Flutter, and pass
 * completions on between Deferreds, futures, latches, handlers and tracked jobs. Only kind 0
 * returns something other than Unit, and any kind outside 0 to 15 takes the job-tracker branch.
 */
package camera.calculation

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.camera.core.UseCase
import androidx.camera.core.impl.CameraInfoInternal
import androidx.concurrent.futures.CallbackToFutureAdapter
import api.ApiClient
import api.FlagsRequestType
import api.JsonBodyWriter
import api.ReportListType
import app.daldaro.client.MainActivity
import app.daldaro.client.widget.WidgetTrampolineActivity
import camera2.SessionEntry
import camera2.SessionOwner
import com.brimelio.internal.BrimeLioFlagsRequest
import core.SdkConfig
import N2.TaskRunner
import dispatch.CameraDispatch
import handler.CrashHolder
import helpers.AttributeEncoder
import helpers.ViewChecks
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import logs.LogRecord
import platform.AndroidConfig
import replay.DrawCallback
import replay.LayoutListener
import replay.ReplayIntegration
import replay.SnapshotCallback
import replay.drawing.DecorViewStatus
import replay.drawing.DrawState
import replay.drawing.ThrottledDrawListener
import runtime.AwaiterGroup
import runtime.JobTracker
import app.unlock.UnlockApproval
import unlock.UnlockObstacle
import util.Hashing
import java.io.OutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class DispatchLambda(
    val first: Any?,
    val kind: Int,
    val second: Any?
) : Function1<Any?, Any?> {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val map = first as HashMap<*, *>
                val cameraInfo = second as CameraInfoInternal
                val useCase = value as UseCase
                // A use case missing from the map fails here with IllegalArgumentException; a
                // present entry must be a ConfigPair or the next cast throws.
                val entry = map[useCase] ?: throw IllegalArgumentException("Required value was null.")
                val configPair = entry as ConfigPair
                // Both configs come from the same map entry and are merged against this camera's
                // info; the merged result is what this branch returns.
                return useCase.mergeConfigs(cameraInfo, configPair.extendedConfig, configPair.cameraConfig)
            }
            1 -> {
                val recorder = first as ReplayIntegration
                val options = recorder.config
                val window = second as Window
                val decorView = value as View

                // Listener setup runs inside this try, so a failure there is logged through the
                // options' logger instead of reaching the caller; the casts above still throw.
                try {
                    val drawState = DrawState()
                    val mainHandler = recorder.mainHandler
                    val dateProvider = options.dateProvider
                    val throttleDelayMs = options.replayConfig.throttleDelayMs

                    // drawState is shared by both callbacks, the layout listener and the stored
                    // status, so all of them act on the same state for this decor view.
                    val drawCallback = DrawCallback(recorder, decorView, drawState, 1)
                    val snapshotCallback = SnapshotCallback(recorder, drawState, decorView, window)

                    val drawListener = ThrottledDrawListener(
                        decorView,
                        mainHandler,
                        dateProvider,
                        throttleDelayMs,
                        drawCallback,
                        snapshotCallback
                    )

                    // The draw listener is registered only while the view is attached, whereas the
                    // layout listener below is registered whenever a ViewTreeObserver exists.
                    if (ViewChecks.isAttached(decorView)) {
                        val viewTreeObserver = decorView.viewTreeObserver
                        if (viewTreeObserver != null) {
                            viewTreeObserver.addOnDrawListener(drawListener)
                        }
                    }

                    val layoutListener = LayoutListener(drawState)
                    val viewTreeObserver2 = decorView.viewTreeObserver
                    if (viewTreeObserver2 != null) {
                        viewTreeObserver2.addOnGlobalLayoutListener(layoutListener)
                    }

                    val decorViewStatus = DecorViewStatus(drawListener, layoutListener, drawState)
                    recorder.decorViews.put(decorView, decorViewStatus)
                } catch (th: Throwable) {
                    Hashing.logFailure("Session Replay onDecorViewReady failed: ", th, '.', options.logger)
                }
                return Unit
            }
            2 -> {
                val self = first as ApiClient
                val lazyMap = second as Lazy<Map<String, Any>>
                val records = value as List<LogRecord>

                val resourceAttributes = lazyMap.value
                val options: SdkConfig = self.config as AndroidConfig
                val sdkName = options.sdkName
                val sdkVersion = options.sdkVersion
                // Resource attributes go in first and the SDK name and version afterwards, so
                // those two overwrite same-named keys from the lazy map, e.g. a resource entry
                // telemetry.sdk.name=x ends up as the configured sdkName.
                val attributes = LinkedHashMap<String, Any>()
                attributes.putAll(resourceAttributes)
                attributes.put("telemetry.sdk.name", sdkName)
                attributes.put("telemetry.sdk.version", sdkVersion)

                val logRecords = records.map { record ->
                    val properties = LinkedHashMap<String, Any>()
                    // Optional fields are added only when non-null, and feature flags only when
                    // non-empty; record.attributes are added last, so a custom attribute named
                    // sessionId replaces the record's own sessionId.
                    record.distinctId?.let { properties.put("brimelioDistinctId", it) }
                    record.sessionId?.let { properties.put("sessionId", it) }
                    record.screenName?.let { properties.put("screen.name", it) }
                    record.appState?.let { properties.put("app.state", it) }
                    if (record.featureFlags.isNotEmpty()) properties.put("feature_flags", record.featureFlags)
                    properties.putAll(record.attributes)
                    LinkedHashMap<String, Any?>().apply {
                        put("timeUnixNano", record.timeUnixNano)
                        put("observedTimeUnixNano", record.observedTimeUnixNano)
                        put("severityNumber", record.severity.number())
                        put("severityText", record.severity.text())
                        put("body", mapOf(Pair("stringValue", record.body)))
                        // The attributes key is left out entirely when nothing was collected, e.g.
                        // for a record with no ids, screen, state, flags or custom attributes.
                        if (properties.isNotEmpty()) put("attributes", AttributeEncoder.encode(properties))
                        record.traceId?.let { put("traceId", it) }
                        record.spanId?.let { put("spanId", it) }
                        // flags is converted to Int; traceId, spanId and flags appear only when
                        // set.
                        record.flags?.let { put("flags", it.toInt()) }
                    }
                }

                // The nesting follows the OTLP JSON logs layout: one resource with its attributes,
                // and one scope named with the SDK name and version that holds every record of
                // this batch.
                val payload = mapOf(Pair("resourceLogs", listOf(
                    mapOf(
                        Pair("resource", mapOf(Pair("attributes", AttributeEncoder.encode(attributes)))),
                        Pair("scopeLogs", listOf(
                            mapOf(
                                Pair("scope", mapOf(
                                    Pair("name", sdkName),
                                    Pair("version", sdkVersion)
                                )),
                                Pair("logRecords", logRecords)
                            )
                        ))
                    )
                )))

                // The API key is sent as the token query parameter on the logs path, and the whole
                // batch goes out as one POST.
                val urlString = self.baseUrl() + "/i/v1/logs?token=" + options.apiKey
                self.execute(self.buildRequest(urlString, "POST", JsonBodyWriter(self, payload, urlString, 0)), false)
                return Unit
            }
            3 -> {
                val self = first as ApiClient
                val reports = second as List<*>
                val outputStream = value as OutputStream
                // The writer wraps the caller's stream and is flushed but not closed, so the
                // buffered JSON reaches the stream while closing it stays with whoever owns the
                // stream.
                val serializer = (self.config as AndroidConfig).serializer()
                val writer = outputStream.bufferedWriter()
                serializer.gson.toJson(reports, ReportListType().type, writer)
                writer.flush()
                return Unit
            }
            4 -> {
                val brimeLio = first as ApiClient
                val data = second as BrimeLioFlagsRequest
                val outputStream = value as OutputStream
                // Same streaming pattern as kind 3; the flags request type token tells Gson how to
                // serialize the request.
                val serializer = (brimeLio.config as AndroidConfig).serializer()
                val writer = outputStream.bufferedWriter()
                serializer.gson.toJson(data, FlagsRequestType().type, writer)
                writer.flush()
                return Unit
            }
            5 -> {
                val self = first as MainActivity
                val channel = second as MethodChannel
                val geometry = value as Map<*, *>

                val producer = self.previewProducer
                // Width and height are read only when a producer exists, and setSize runs only on
                // a real change, e.g. 1280x720 to 1280x720 is skipped; both values must be Int or
                // the cast throws.
                if (producer != null) {
                    val width = geometry["width"] as Int
                    val height = geometry["height"] as Int
                    val currentWidth = producer.width
                    val currentHeight = producer.height
                    if (currentWidth != width || currentHeight != height) {
                        producer.setSize(width, height)
                    }
                }

                // The geometry goes to the Flutter side whether or not a producer exists, with no
                // result callback.
                channel.invokeMethod("previewGeometry", geometry, null)
                return Unit
            }
            6 -> {
                val result = first as io.flutter.plugin.common.a_2
                val activity = second as MainActivity
                val args = value as Map<*, *>

                result.c(activity.currentStatus())
                return Unit
            }
            7 -> {
                val pathRef = first as Ref.ObjectRef<String?>
                val countDownLatch = second as CountDownLatch
                val path = value as String?

                pathRef.element = path
                // The path is stored before this countDown because CountDownLatch makes writes
                // made before countDown visible to a thread returning from await, so the waiter
                // reads this value, null included.
                countDownLatch.countDown()
                return Unit
            }
            8 -> {
                val facing = first as String?
                val label = second as String?
                val intent = value as Intent

                // Both extras are written even when null, so the receiver finds the keys with null
                // values.
                intent.putExtra("facing", facing)
                intent.putExtra("label", label)
                return Unit
            }
            9 -> {
                val holder = first as CrashHolder
                val perform = second as CameraDispatch
                // On completion, successful or not, the handler drops pending posts of this exact
                // perform instance, so a queued dispatch does not run.
                val throwable = value as Throwable?
                holder.handler.removeCallbacks(perform)
                return Unit
            }
            10 -> {
                val source = first as Deferred<Any?>
                val output = second as CompletableDeferred<Any?>
                val throwable = value as Throwable?

                if (throwable != null) {
                    // On the JVM, kotlinx's CancellationException is this java.util.concurrent
                    // type, so coroutine cancellation is passed on as cancellation rather than as
                    // a failure.
                    if (throwable is CancellationException) {
                        output.cancel(throwable)
                    } else {
                        output.completeExceptionally(throwable)
                    }
                } else {
                    // getCompleted throws IllegalStateException while source is still active, so
                    // this branch relies on being called after source has completed.
                    output.complete(source.getCompleted())
                }
                return Unit
            }
            11 -> {
                // Mirrors kind 10 onto a CallbackToFutureAdapter completer: cancellation cancels
                // the future, other errors fail it, and success sets the completed value.
                val callback = first as CallbackToFutureAdapter.Completer<Any?>
                val future = second as Deferred<Any?>
                val throwable = value as Throwable?

                if (throwable != null) {
                    if (throwable is CancellationException) {
                        callback.setCancelled()
                    } else {
                        callback.setException(throwable)
                    }
                } else {
                    callback.set(future.getCompleted())
                }
                return Unit
            }
            12 -> {
                val task = first as TaskRunner
                val tag = second as String
                val obstacle = value as UnlockObstacle?

                // No obstacle runs the pending task; otherwise the reason is reported
                when (obstacle) {
                    null -> task.invoke()
                    UnlockObstacle.FAR -> UnlockApproval.endApproval(tag, "far")
                    UnlockObstacle.BLUETOOTH_OFF -> UnlockApproval.endApproval(tag, "bluetoothOff")
                    UnlockObstacle.BLUETOOTH_PERMISSION -> UnlockApproval.endApproval(tag, "bluetoothPermission")
                }
                return Unit
            }
            13 -> {
                val owner = first as SessionOwner
                val listener = second as SessionEntry
                // Whatever the outcome, the listener is taken out of the owner's registry.
                val throwable = value as Throwable?

                owner.registry.unregister(listener)
                return Unit
            }
            14 -> {
                val context = first as Context?
                val activity = second as WidgetTrampolineActivity
                val message = value as String?

                if (!message.isNullOrEmpty()) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                // finish runs even when no toast was shown, e.g. for a null or empty message.
                activity.finish()
                return Unit
            }
            15 -> {
                val awaiters = first as List<CompletableDeferred<Unit>>
                val group = second as AwaiterGroup
                val throwable = value as Throwable?

                if (throwable != null) {
                    // Every awaiter in this batch gets the same outcome, and each is completed
                    // outside the group's lock.
                    for (awaiter in awaiters) {
                        awaiter.completeExceptionally(throwable)
                    }
                } else {
                    for (awaiter in awaiters) {
                        awaiter.complete(Unit)
                    }
                }

                // Removal comes after completion, so other code that holds the lock can still see
                // these awaiters, already completed, until this point; removeAll drops each
                // element equal to one in the batch.
                synchronized(group.lock) {
                    group.awaiters.removeAll(awaiters)
                }
                return Unit
            }
            else -> {
                // Reached by every kind outside 0 to 15; whatever the throwable, the job leaves
                // the tracker's jobs under its lock.
                val tracker = first as JobTracker
                val job = second as Job
                val th = value as Throwable?

                synchronized(tracker.lock) {
                    tracker.jobs.remove(job)
                }
                return Unit
            }
        }
    }
}
