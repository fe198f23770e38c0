/*
 * Routes many unrelated callbacks through one class: each instance holds two untyped values,
 * `first` and `second`, plus an integer `kind`, and every interface method casts those values
 * according to `kind` before acting. The integer therefore has to match the cast types chosen at
 * construction, or the first cast throws ClassCastException. The Flutter method channel handler
 * serves four groups of calls: background and transfer services, Bluetooth bonding, the camera
 * preview and stream, and hotspot notifications and keys. Other entry points attach Sentry scope
 * and transaction callbacks, register future completers for camera and GL initialisation, finish a
 * messaging survey load, and switch a render pipeline's output format.
 */
package app.feedback

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock

import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.TransferKeepAliveService
import app.daldaro.client.camera.CameraStreamService

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry
import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.JsonObjectReader
import io.sentry.K_2
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.Sentry
import io.sentry.SentryOptions
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.E0_2
import io.sentry.android.core.e_2
import io.sentry.android.core.internal.gestures.g_2
import io.sentry.android.core.w0_2
import io.sentry.flutter.SentryFlutterPlugin
import io.sentry.protocol.SentryId
import io.sentry.v1_2

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

import app.camera.DispatchRunnable
import background.BackgroundPreference
import app.platform.ShareFeedbackAction
import background.NotificationKind
import background.ServiceBridge
import app.daldaro.bluetooth.BluetoothBondManager
import camera.calculation.DispatchLambda
import chain.FailureCallback
import chain.Source
import chain.SourceListener
import effects.EffectPipeline
import futures.CompleterCallback
import futures.FutureCompleter
import gestures.GestureTransactionCallback
import gl.GlChecks
import gl.OutputFormat
import app.daldaro.device.ExecutorHelper
import app.daldaro.device.createChannels
import app.daldaro.device.getNotificationManager
import app.daldaro.device.showRequestNotification
import app.daldaro.device.HotspotPendingIntents
import app.daldaro.device.NotificationHelper
import hooks.Hook
import engine.CachedEngine
import app.daldaro.hotspot.HotspotBleConstants
import app.daldaro.hotspot.HotspotPeer
import app.daldaro.hotspot.HotspotChannel
import logging.LogUtil
import messaging.ClientCallback
import N2.TaskRunner
import messaging.MessagingClient
import relay.Relay
import render.RenderPipeline
import settings.ClientConfig
import stream.StreamSource
import tasks.Task
import work.WorkHandle

/** Shared callback object; [kind] selects which of its behaviours runs. */
class PluginDispatcher(
    @JvmField
    val first: Any?,
    @JvmField
    val kind: Int,
    @JvmField
    val second: Any?,
) : CompleterCallback, SourceListener, MethodChannel.MethodCallHandler, K_2, Scope.IWithTransaction,
    ScopeCallback, w0_2, Scope.IWithPropagationContext {

    /**
     * Uses kind 5, which is the `init` branch that submits a GL renderer init Task to a
     * RenderPipeline.
     */
    constructor(pipeline: RenderPipeline, config: RendererConfig) : this(pipeline, 5, config)

    /**
     * Uses kind 7, which does the same work as kind 5 but against an EffectPipeline.
     */
    constructor(pipeline: EffectPipeline, config: RendererConfig) : this(pipeline, 7, config)

    /**
     * The arguments are swapped on the way in: the HotspotChannel becomes `first` and the Context
     * becomes `second`. Kind 11 reaches the final else branch of `onMethodCall`, which casts them
     * in that order.
     */
    constructor(context: Context, keyStore: HotspotChannel) : this(keyStore, 11, context)

    override fun run(scope: IScope) {
        // Kinds 14 and 17 register a transaction callback on the scope. Any other kind needs
        // `first` to be a String and passes it, `second` and the scope to the Flutter Sentry
        // plugin companion.
        when (kind) {
            14 -> {
                val integration = first as ActivityLifecycleIntegration
                val transaction = second as ITransaction
                scope.withTransaction(e_2(integration, scope, transaction))
            }
            17 -> {
                val gestureListener = first as g_2
                val transaction = second as ITransaction
                scope.withTransaction(GestureTransactionCallback(gestureListener, scope, transaction))
            }
            else -> {
                SentryFlutterPlugin.Companion.c(first as String, second, scope)
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Kinds 8, 9 and 10 are matched explicitly. Every other kind, including the 11 set by the
        // Context constructor, falls into the hotspot branch. Each inner branch answers every
        // method name exactly once, with success or notImplemented.
        when (kind) {
            8 -> {
                val preference = first as BackgroundPreference
                val context = second as Context
                when (call.method) {
                    "isBackgroundEnabled" -> {
                        // Below API 33 no runtime notification permission exists, so only the
                        // preference counts there.
                        result.success(
                            preference.isWanted() && (Build.VERSION.SDK_INT < 33 ||
                                context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)
                        )
                    }
                    "isBackgroundWanted" -> {
                        // Reports only the stored preference. Unlike "isBackgroundEnabled" it
                        // ignores the notification permission, so on API 33 and above it can be
                        // true while that one is false.
                        result.success(preference.isWanted())
                    }
                    "requestNotifications" -> {
                        result.success(
                            Build.VERSION.SDK_INT < 33 ||
                                context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                        )
                    }
                    "canShowNotifications" -> {
                        // Returns true on any API level below 33. From 33 on, it is true only when
                        // POST_NOTIFICATIONS has been granted.
                        result.success(
                            Build.VERSION.SDK_INT < 33 ||
                                context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                        )
                    }
                    "setBackgroundEnabled" -> {
                        // A null or non-Boolean argument is treated as false, so only an explicit
                        // true enables the background mode.
                        val enabled = call.arguments as? Boolean
                        result.success(ServiceBridge.setBackgroundEnabled(context, enabled ?: false))
                    }
                    "setTransferActive" -> {
                        // Failures in starting or stopping the service are swallowed, and the
                        // channel always gets a null success. Turning off empties the service's
                        // shared `sessions` and `listeners` before stopping it.
                        runCatching {
                            if ((call.arguments as? Boolean) == true) {
                                context.startForegroundService(Intent(context, TransferKeepAliveService::class.java))
                            } else {
                                TransferKeepAliveService.sessions.clear()
                                TransferKeepAliveService.listeners.clear()
                                context.stopService(Intent(context, TransferKeepAliveService::class.java))
                            }
                        }
                        result.success(null)
                    }
                    "setCoreRunning" -> {
                        // The comparison `== true` means only a Boolean true argument counts; null
                        // or any other value stops the core.
                        ServiceBridge.setCoreRunning(context, call.arguments == true)
                        result.success(null)
                    }
                    "isIgnoringBatteryOptimizations" -> {
                        // The system service is looked up by its string name, and the check is
                        // made for this app's own package name.
                        val powerManager = context.getSystemService("power") as PowerManager
                        result.success(powerManager.isIgnoringBatteryOptimizations(context.getPackageName()))
                    }
                    "transferOffers" -> {
                        ServiceBridge.updateOffers(context, call.arguments)
                        result.success(null)
                    }
                    "transferProgress", "transferReceived", "transferEnded" -> {
                        // These three method names share one handler, which passes the method name
                        // on so ServiceBridge can tell the events apart.
                        ServiceBridge.onTransferEvent(context, call.method, call.arguments)
                        result.success(null)
                    }
                    "takeOpenOffer" -> {
                        // Read and clear together, so each open offer is handed out at most once.
                        // A second call returns null until ServiceBridge sets a new offer.
                        val offer = ServiceBridge.openOffer
                        ServiceBridge.openOffer = null
                        result.success(offer)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
            9 -> {
                val activity = first as MainActivity
                val bondHelper = second as BluetoothBondManager
                when (call.method) {
                    "openSettings" -> {
                        // Reports false instead of throwing when no activity can handle the
                        // Bluetooth settings intent or the start fails.
                        val opened = runCatching {
                            activity.startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
                        }.isSuccess
                        result.success(opened)
                    }
                    "bond" -> {
                        // A null or non-String argument skips the whole attempt and reports false.
                        val address = call.arguments as? String
                        var bonded = false
                        if (address != null) {
                            // Any exception in this block, including the cast of the helper's activity
                            // to Activity, is reported as false.
                            val outcome = runCatching {
                                val host = bondHelper.activity as Activity
                                // An invalid address returns false before any permission is
                                // checked or requested.
                                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                                    false
                                } else if (Build.VERSION.SDK_INT >= 31 &&
                                    host.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED
                                ) {
                                    // Bonding resumes once the permission result arrives.
                                    bondHelper.pendingAddress = address
                                    // Returns true at once, meaning the request was accepted,
                                    // while the bond itself waits on the permission result
                                    // delivered for request code 3078.
                                    host.requestPermissions(arrayOf("android.permission.BLUETOOTH_CONNECT"), 3078)
                                    true
                                } else {
                                    bondHelper.bondDevice(address)
                                }
                            }
                            // Any exception turns into false, so the Dart side receives a Boolean
                            // on every path.
                            bonded = outcome.getOrDefault(false)
                        }
                        result.success(bonded)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
            10 -> {
                val activity = first as MainActivity
                val engineHost = second as CachedEngine
                val arguments = call.arguments
                val applicationContext = activity.getApplicationContext()
                when (call.method) {
                    "preview" -> {
                        // The producer is created once and cached on the activity, so later
                        // "preview" calls reuse the same texture id until "previewOff" releases
                        // it.
                        var producer = activity.previewProducer
                        if (producer == null) {
                            val renderer = engineHost.renderer
                            producer = renderer.createSurfaceProducer(TextureRegistry.SurfaceLifecycle.manual)
                            // The size is fixed at 1280 by 720 when the producer is created; a
                            // reused producer keeps whatever size it already has.
                            producer.setSize(1280, 720)
                            producer.setCallback(Hook(24, producer))
                            activity.previewProducer = producer
                        }
                        NotificationHelper.setPreviewSurface(producer.getSurface())
                        // The map carries the texture id for the Flutter Texture widget and
                        // whether the producer already handles crop and rotation, so the Dart side
                        // can decide whether to correct the transform itself.
                        val map = mapOf("texture" to producer.id(), "rotates" to producer.handlesCropAndRotation())
                        result.success(map)
                    }
                    "previewOff" -> {
                        // The surface is detached from NotificationHelper before the producer is
                        // released, so nothing keeps drawing into a released surface.
                        NotificationHelper.setPreviewSurface(null)
                        activity.previewProducer?.release()
                        activity.previewProducer = null
                        result.success(null)
                    }
                    "arm" -> {
                        // A missing or non-String argument becomes an empty label.
                        val label = arguments as? String ?: ""
                        val action = TaskRunner(applicationContext, 6, label)
                        val requester = activity.permissionRequester
                        // With a permission requester, the action runs through Relay after the
                        // camera permission request. Without one, it runs at once. Either way the
                        // channel gets its reply before the action may have run.
                        if (requester != null) {
                            requester.requestPermissions(listOf("camera"), Relay(9, action))
                        } else {
                            action.invoke()
                        }
                        result.success(null)
                    }
                    "start" -> {
                        val map = arguments as? Map<*, *>
                        // Defaults apply to each field separately: no map, or a missing or
                        // non-String "facing", gives "back", and a missing label gives "".
                        val facing = map?.get("facing") as? String ?: "back"
                        val label = map?.get("label") as? String ?: ""
                        NotificationHelper.startWithAction(
                            applicationContext,
                            "app.daldaro.client.camera.START",
                            DispatchLambda(facing, 8, label)
                        )
                        result.success(null)
                    }
                    "stop" -> {
                        runCatching {
                            applicationContext.stopService(Intent(applicationContext, CameraStreamService::class.java))
                        }
                        result.success(null)
                    }
                    "torch" -> {
                        // Only a Boolean true turns the torch on; null or any other value sends
                        // `on` = false.
                        val on = arguments == true
                        runCatching {
                            applicationContext.startService(
                                Intent(applicationContext, CameraStreamService::class.java)
                                    .setAction("app.daldaro.client.camera.TORCH").putExtra("on", on)
                            )
                        }
                        result.success(null)
                    }
                    "cancelConsent" -> {
                        // Removes the notification with id 3080, the same id "promptConsent" posts
                        // under, and ignores any failure.
                        runCatching {
                            (applicationContext.getSystemService("notification") as NotificationManager).cancel(3080)
                        }
                        result.success(null)
                    }
                    "promptConsent" -> {
                        val label = arguments as? String ?: ""
                        // The channel is ensured before the notification is built and posted,
                        // because posting to a channel that does not exist yet can fail on Android
                        // 8 and above.
                        NotificationHelper.ensureChannel(applicationContext)
                        val notification = ServiceBridge.buildNotification(
                            applicationContext, NotificationKind.CAMERA, "daldaro.camera.request", 3080, label
                        )
                        runCatching {
                            (applicationContext.getSystemService("notification") as NotificationManager)
                                .notify(3080, notification)
                        }
                        result.success(null)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
            else -> {
                val keyStore = first as HotspotChannel
                val context = second as Context
                val arguments = call.arguments
                when (call.method) {
                    "openSettings" -> {
                        // Passes back whatever HotspotPendingIntents.openSettings returns for this
                        // context.
                        result.success(HotspotPendingIntents.openSettings(context))
                    }
                    "showRequest" -> {
                        val map = arguments as? Map<*, *>
                        val peer = map?.get("peer") as? String
                        // Without a String "peer" nothing is shown, but the call still succeeds
                        // with null.
                        if (peer != null) {
                            val label = map.get("label") as? String
                            showRequestNotification(context, peer, label ?: "")
                        }
                        result.success(null)
                    }
                    "clearRequest" -> {
                        val id = arguments as? String
                        if (id != null) {
                            runCatching {
                                (context.getSystemService("notification") as NotificationManager).cancel(id, 3091)
                            }
                        }
                        result.success(null)
                    }
                    "setInUse" -> {
                        // A non-list argument counts as empty. Entries that are not maps are
                        // skipped, a missing label becomes "", and a missing or non-numeric byte
                        // count becomes 0.
                        val entries = arguments as? List<*> ?: emptyList<Any?>()
                        val inUse = ArrayList<Pair<String, Long>>()
                        for (item in entries) {
                            val map = item as? Map<*, *>
                            if (map != null) {
                                val label = map["label"] as? String ?: ""
                                val bytes = (map["bytes"] as? Number)?.toLong() ?: 0L
                                inUse.add(Pair(label, bytes))
                            }
                        }
                        // An empty list removes the ongoing notification instead of posting one
                        // that says nothing is in use.
                        if (inUse.isEmpty()) {
                            runCatching {
                                getNotificationManager(context).cancel(3092)
                            }
                        } else {
                            createChannels(context)
                            @Suppress("UNCHECKED_CAST")
                            val labels = inUse.joinToString(", ", transform = ShareFeedbackAction(context, 3) as (Pair<String, Long>) -> CharSequence)
                            var totalBytes = 0L
                            for (entry in inUse) {
                                totalBytes += entry.second
                            }
                            // Decimal units with thresholds at 1e9, 1e6 and 1e3. For example,
                            // 3,400,000,000 bytes gives "3.4 GB", 2,345,678 gives "2 MB", and 999
                            // gives "999 bytes". String.format uses the default locale, so the
                            // decimal mark can vary.
                            val sizeText = if (totalBytes >= 1000000000L) {
                                String.format("%.1f GB", totalBytes / 1E09)
                            } else if (totalBytes >= 1000000L) {
                                String.format("%.0f MB", totalBytes / 1E06)
                            } else if (totalBytes >= 1000L) {
                                String.format("%.0f KB", totalBytes / 1000.0)
                            } else {
                                "$totalBytes bytes"
                            }
                            val notification = Notification.Builder(context, "daldaro.hotspot")
                                .setContentTitle(
                                    context.getResources()
                                        .getQuantityString(R.plurals.hotspot_transfers_running, inUse.size, labels)
                                )
                                .setContentText(context.getString(R.string.hotspot_notification_text, sizeText))
                                .setSmallIcon(R.drawable.ic_daldaro)
                                .setColor(context.getColor(R.color.uc_tileHotspot))
                                .setContentIntent(HotspotPendingIntents.contentIntent(context, null))
                                .setOngoing(true)
                                .setOnlyAlertOnce(true)
                                .build()
                            runCatching {
                                getNotificationManager(context).notify(3092, notification)
                            }
                        }
                        result.success(null)
                    }
                    "takePending" -> {
                        val preferences = context.getApplicationContext().getSharedPreferences("daldaro.hotspot", Context.MODE_PRIVATE)
                        // A missing set is read as empty, so "takePending" then returns an empty
                        // list.
                        val stored = preferences.getStringSet("pending", emptySet()) ?: emptySet()
                        val pending = ArrayList<Pair<String, Boolean>>()
                        for (entry in stored) {
                            // Entries are stored as "<silence flag>:<peer>".
                            val parts = entry.split(':', limit = 2).takeIf { it.size == 2 }
                            if (parts != null) {
                                pending.add(Pair(parts[1], parts[0] == "1"))
                            }
                        }
                        // The stored set is removed after it is read, so each pending entry is
                        // returned by only one call.
                        preferences.edit().remove("pending").apply()
                        val list = pending.map { (peer, silence) -> mapOf("peer" to peer, "silence" to silence) }
                        result.success(list)
                    }
                    "setKeys" -> {
                        val entries = arguments as? List<*> ?: emptyList<Any?>()
                        val keys = ArrayList<HotspotPeer>()
                        for (item in entries) {
                            // An entry is skipped when it is not a map, has no String peer, or
                            // when decodeHex returns null for its key. A missing label becomes "".
                            val map = item as? Map<*, *> ?: continue
                            val peer = map["peer"] as? String ?: continue
                            val bytes = HotspotBleConstants.decodeHex(map["key"] as? String ?: "") ?: continue
                            keys.add(HotspotPeer(bytes, peer, map["label"] as? String ?: ""))
                        }
                        // The keys are applied on HotspotChannel.EXECUTOR, so the success reply
                        // can reach Dart before the key store has been updated.
                        HotspotChannel.EXECUTOR.execute(DispatchRunnable(keyStore, 3, keys))
                        result.success(null)
                    }
                    else -> {
                        result.notImplemented()
                    }
                }
            }
        }
    }

    override fun forward(m: Source) {
        // Both branches pass `first` to the listener held in `second`. They differ only in the
        // cast: kind 1 expects a CameraSource, every other kind a StreamSource.
        when (kind) {
            1 -> {
                val source = first as CameraSource
                val listener = second as SourceListener
                listener.forward(source)
            }
            else -> {
                val source = first as StreamSource
                val listener = second as SourceListener
                listener.forward(source)
            }
        }
    }

    override fun init(runner: FutureCompleter): Any {
        // Each branch starts or schedules work that will eventually complete `runner`, then
        // returns a string label for the operation instead of a result value.
        return when (kind) {
            0 -> {
                val core = first as CameraCore
                val context = second as Context
                val executor = core.executor
                // The start time is taken before scheduling, so the InitRunnable can measure from
                // the moment init was requested, including any time spent queued on the executor.
                val startTime = SystemClock.elapsedRealtime()
                executor.execute(InitRunnable(core, context, executor, 1, runner, startTime))
                "CameraX initInternal"
            }
            2 -> {
                val request = first as SurfaceRequestHandle
                (second as AtomicReference<FutureCompleter>).set(runner)
                "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
            5 -> {
                val pipeline = first as RenderPipeline
                val config = second as RendererConfig
                // The work runs on the pipeline through Task, with FailureCallback(1) as the
                // failure handler; the returned label is the same for kinds 5 and 7.
                pipeline.submit(Task(pipeline, config, runner), FailureCallback(1))
                "Init GlRenderer"
            }
            7 -> {
                val pipeline = first as EffectPipeline
                val config = second as RendererConfig
                pipeline.submit(Task(pipeline, config, runner), FailureCallback(1))
                "Init GlRenderer"
            }
            else -> {
                val job = first as WorkHandle
                val tag = second as String
                // Kinds other than 0, 2, 5 and 7 hang a completion listener, built from the runner
                // and the job, on the WorkHandle, and return `second` as the label.
                val callback = DispatchLambda(runner, 11, job)
                job.addCompletionListener(callback)
                tag
            }
        }
    }

    override fun f(): Any {
        // Reads a number as a double and returns it as Int when it is whole: 3.0 gives 3 and 3.5
        // gives 3.5. Values outside the Int range stay Double, because toInt clamps, so 1e10
        // becomes Int.MAX_VALUE, which does not compare equal. NaN stays Double as well.
        val reader = second as JsonObjectReader
        val nextDouble = reader.nextDouble()
        val intValue = nextDouble.toInt()
        // Whole numbers are returned as Int, everything else as Double.
        if (intValue.toDouble() == nextDouble) {
            return intValue
        }
        return nextDouble
    }

    override fun accept(context: PropagationContext) {
        val scope = first as IScope
        val options = second as SentryOptions
        val baggage = context.e
        // The whole block runs only while the flag `f` is true, and the flag is set to false at
        // the end, so on one baggage object it runs once unless something sets the flag again.
        if (baggage.f) {
            val propagationContext = scope.getPropagationContext()
            val replayId = scope.getReplayId()
            baggage.d("sentry-trace_id", propagationContext.a.toString())
            baggage.d("sentry-public_key", options.retrieveParsedDsn().b)
            baggage.d("sentry-release", options.getRelease())
            baggage.d("sentry-environment", options.getEnvironment())
            // The replay id is passed only when the scope has one that differs from
            // SentryId.EMPTY_ID.
            if (SentryId.EMPTY_ID != replayId) {
                baggage.d("sentry-replay_id", replayId.toString())
            }
            baggage.d("sentry-org_id", options.getEffectiveOrgId())
            baggage.d("sentry-transaction", null)
            if (baggage.f) {
                baggage.c = null
            }
            baggage.d("sentry-sampled", null)
            baggage.f = false
        }
    }

    override fun accept(transaction: ITransaction?) {
        when (kind) {
            13 -> {
                val tracer = first as v1_2
                val scope = second as IScope
                // The reference check (`===`) means the scope is cleared only when the transaction
                // it holds is this exact instance. If another transaction was set on the scope
                // since, it is left in place.
                if (transaction === tracer) {
                    scope.clearTransaction()
                }
            }
            15 -> {
                val activityTransaction = first as ITransaction
                val scope = second as IScope
                if (transaction === activityTransaction) {
                    scope.clearTransaction()
                }
            }
            else -> {
                val gestureListener = first as g_2
                val scope = second as IScope
                // Unlike kinds 13 and 15, the instance to match is read from the gesture
                // listener's `e` each time this runs, not stored in the dispatcher.
                if (transaction === gestureListener.e) {
                    scope.clearTransaction()
                }
            }
        }
    }

    override fun b() {
        val integration = first as E0_2
        val activityRef = second as WeakReference<*>
        // The shake option is read from the current global scopes at each call, so changes to the
        // options apply to the next call.
        val feedbackOptions = Sentry.getCurrentScopes().getOptions().getFeedbackOptions()
        if (feedbackOptions.x.isOnShakeEnabled()) {
            // The activity is held only weakly and may already be collected or finishing; the work
            // is posted to the UI thread only while it is still alive.
            val activity = activityRef.get() as Activity?
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(DispatchRunnable(integration, 10, activity))
            }
        }
    }

    fun finishSurveyLoad() {
        val client = first as MessagingClient
        val config = second as ClientConfig
        val state = client.currentState()
        // A null state, or one not yet marked loaded, skips both notification steps and reports
        // the load as unsuccessful.
        if (state != null && state.loaded.get()) {
            // The two steps are in separate try blocks, so a failure while notifying the survey
            // listener still lets the push subscriptions be re-registered. Both failures are
            // logged through the config's logger.
            try {
                // The state is read again here instead of reusing `state`, and checked for null,
                // so this step uses whatever state is current at this point.
                val current = client.currentState()
                val surveys = if (current != null) {
                    // Surveys are read under the state's lock; a null list is passed to the
                    // listener as an empty list.
                    synchronized(current.lock) {
                        current.surveys
                    } ?: emptyList()
                } else {
                    emptyList()
                }
                val listener = client.surveyListener
                if (listener != null) {
                    listener.onSurveysLoaded(surveys)
                }
            } catch (e: Throwable) {
                LogUtil.logFailure("Failed to notify surveys loaded: ", e, '.', config.logger)
            }
            try {
                val current = client.currentState()
                if (current != null) {
                    val pending = current.pendingSubscriptions
                    // The pending set is swapped for an empty set before it is registered, so
                    // these subscriptions are handed off at most once even if a later step throws.
                    current.pendingSubscriptions = emptySet()
                    if (pending != null && !pending.isEmpty()) {
                        val registrar = client.pushRegistrar
                        if (registrar != null) {
                            val callback = ClientCallback(client, 0)
                            // With a push registrar, registration runs on the registrar's executor
                            // with a ClientCallback. Without one, the current subscription is
                            // registered directly under the state lock.
                            ExecutorHelper.submit(registrar.executor, Task(registrar, pending, callback, 14))
                        } else {
                            val latest = client.currentState()
                            if (latest != null) {
                                synchronized(latest.lock) {
                                    latest.register(latest.subscription)
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtil.logFailure("Failed to re-register push subscription: ", e, '.', config.logger)
            }
            // The loaded path returns here so that `onLoadFinished` is called exactly once, with
            // true on this path and false below.
            client.onLoadFinished(config, true)
            return
        }
        client.onLoadFinished(config, false)
    }

    fun applyFrameConfig(settings: FrameSettings) {
        val pipeline = first as RenderPipeline
        val request = second as SurfaceRequestHandle
        var format = OutputFormat.DEFAULT
        // YUV is chosen only when the surface spec supports it and the settings ask for it;
        // otherwise the format stays DEFAULT.
        if (request.spec.supportsYuv() && settings.yuvRequested) {
            format = OutputFormat.YUV
        }
        val core = pipeline.core
        // The readiness and owner checks run before any state changes, so a failed check leaves
        // the format as it was.
        GlChecks.checkFlag(core.ready, true)
        GlChecks.checkOwner(core.owner)
        // Reconfigures only on a real change, so repeating a call with the same format does no
        // work.
        if (core.format != format) {
            core.format = format
            core.reconfigure(core.target)
        }
    }
}
