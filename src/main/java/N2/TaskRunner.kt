/*
 * Packs many small deferred actions into one callable. A constructor records a kind code plus an
 * owner and a value, and invoke casts both to the types that kind expects before running the
 * matching action. The casts are unchecked, so an owner or value that does not match its kind
 * makes invoke throw ClassCastException. Several actions log their own failures to a client logger
 * and return null or Unit instead of throwing. Branches without a return of their own end with
 * Unit.
 */
package N2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.LinkProperties
import android.net.Network
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.view.View
import androidx.camera.camera2.compat.quirk.AeFpsRangeLegacyQuirk
import A.DispatchFunction
import app.camera.CameraAvailabilityCallback
import app.camera.LabelIntentSetter
import app.events.AvailabilityListener
import app.events.CameraCharacteristicsReader
import app.events.CameraSession
import app.events.CaptureEvent
import S2.ScreenChangeCheck
import S2.ViewRecorder
import app.daldaro.client.LocalNetworks
import app.daldaro.client.unlock.UnlockApprovalActivity
import app.daldaro.device.NotificationHelper
import app.dortabex.CameraInfoHolder
import app.unlock.UnlockNotifier
import auth.pending.ApprovalExpiryTask
import io.flutter.plugin.common.a_2
import java.util.HashSet
import java.util.concurrent.atomic.AtomicInteger
import K.StreamEntry
import O2.SdkClient
import J.Hashing
import B3.IntentCompat
import x.CameraMetadata

/**
 * Deferred action whose [kind] selects what [invoke] does with [owner] and [value].
 */
class TaskRunner : () -> Any? {
    /**
     * Selects the branch in invoke. Values 0 through 13 each have a branch, and any other value
     * falls to the last branch, which unregisters an availability listener.
     */
    val kind: Int
    /**
     * Receiver or input of the chosen action. Its expected type depends on kind.
     */
    val owner: Any?
    val value: Any?

    constructor(context: Context, sdkClient: SdkClient) {
        // Fixing kind 1 means this runner reads the package info of the context's own package and
        // logs any failure to the client's logger.
        this.kind = 1
        this.owner = sdkClient
        this.value = context
    }

    constructor(owner: Any?, kind: Int, value: Any?) {
        this.kind = kind
        this.owner = owner
        this.value = value
    }

    override fun invoke(): Any? {
        when (kind) {
            // Picks an auto-exposure target FPS range. A missing key returns null. Only ranges
            // whose scaled upper bound is exactly 30 are kept, and among those the lowest lower
            // bound wins. Example: [15000,30000] scales to [15,30] and beats [30,30]. If no range
            // has an upper bound of 30, best stays null.
            10 -> {
                val metadata = owner as CameraMetadata
                val quirk = value as AeFpsRangeLegacyQuirk
                val ranges = (metadata as CameraCharacteristicsReader).get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
                ) as Array<Range<Int>>? ?: return null

                var best: Range<Int>? = null

                for (range in ranges) {
                    // Bounds of 1000 or more are treated as scaled by 1000, so 30000 becomes 30.
                    // Integer division drops the remainder, so 29970 becomes 29 and that range is
                    // then skipped.
                    val upper = if (range.upper >= 1000) {
                        range.upper / 1000
                    } else {
                        range.upper
                    }
                    val lower = if (range.lower >= 1000) {
                        range.lower / 1000
                    } else {
                        range.lower
                    }
                    val candidate = Range(lower, upper)
                    if (candidate.upper != 30) {
                        continue
                    }
                    // The comparison is strict, so a later range with an equal lower bound does
                    // not replace the earlier one.
                    if (best != null &&
                        candidate.lower >= best.lower
                    ) {
                        continue
                    }
                    best = candidate
                }

                return best
            }
            // Uses the flags overload on API 33 and later and the int-flags form below it. Any
            // failure is logged to the client's logger and yields null instead of propagating.
            1 -> {
                val client = owner as SdkClient
                val context = value as Context
                return try {
                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                        context.packageManager.getPackageInfo(
                            context.packageName,
                            IntentCompat.packageInfoFlags()
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        context.packageManager.getPackageInfo(context.packageName, 0)
                    }
                } catch (throwable: Throwable) {
                    Hashing.logError(
                        "Error getting package info: ",
                        throwable,
                        '.',
                        client.logger
                    )
                    null
                }
            }
            // Opens the approval screen for this token in a new task. It then schedules
            // ApprovalExpiryTask for the token one minute later on the main looper. On success the
            // result is postDelayed's Boolean.
            9 -> {
                val notifier = owner as UnlockNotifier
                val token = value as String
                return try {
                    notifier.context.startActivity(
                        Intent(notifier.context, UnlockApprovalActivity::class.java)
                            .putExtra("token", token)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    Handler(Looper.getMainLooper()).postDelayed(
                        ApprovalExpiryTask(token, 1),
                        60_000L
                    )
                } catch (_: Exception) {
                    // If the launch throws and the pending approval belongs to this token, the
                    // approval is cleared first and then its result is answered with an
                    // "unavailable" error. A pending approval for a different token is left
                    // untouched.
                    UnlockNotifier.pendingApproval?.let { pending ->
                        if (pending.token == token) {
                            val channel = pending.result
                            UnlockNotifier.pendingApproval = null
                            channel.b(
                                "unavailable",
                                "Unlock approval ended",
                                null
                            )
                        }
                    }
                    Unit
                }
            }
            // SessionGuard.requireOpen runs outside the try, so anything it throws reaches the
            // caller. Only failures inside the handler are logged, and a null replayHandler is
            // simply skipped.
            0 -> {
                val client = owner as SdkClient
                val session = value as ReplaySession
                SessionGuard.requireOpen(client)
                try {
                    session.replayHandler?.onSessionIdChanged()
                } catch (throwable: Throwable) {
                    Hashing.logError(
                        "onSessionIdChanged listener failed: ",
                        throwable,
                        '.',
                        client.logger
                    )
                }
            }
            // Answers whether every entry's use case id appears in the camera's supported stream
            // use cases. It returns false below API 33 and when the key is missing or empty. An
            // empty entries list returns true as long as the camera lists at least one use case.
            8 -> {
                val holder = owner as CameraInfoHolder
                val entries = value as List<StreamEntry>
                val metadata = holder.metadata
                if (android.os.Build.VERSION.SDK_INT < 33) {
                    return false
                }

                val supported = metadata.get(
                    CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES
                ) as LongArray? ?: return false
                if (supported.isEmpty()) {
                    return false
                }

                // Copying into a set makes each entry a single lookup instead of a scan of the
                // array.
                val supportedSet = HashSet<Long>()
                for (id in supported) {
                    supportedSet.add(id)
                }

                for (entry in entries) {
                    if (!supportedSet.contains(entry.useCase.id())) {
                        return false
                    }
                }

                return true
            }
            6 -> {
                val context = owner as Context
                val label = value as String
                // Starts the ARM action through NotificationHelper, with the label carried by a
                // LabelIntentSetter.
                NotificationHelper.startWithAction(
                    context,
                    "app.daldaro.client.camera.ARM",
                    LabelIntentSetter(label, 0)
                )
            }
            7 -> {
                val outstanding = owner as AtomicInteger
                val pendingResult = value as BroadcastReceiver.PendingResult
                // Each run counts down one outstanding job. Only the run that brings the counter
                // to exactly zero finishes the broadcast, so finish happens once if the counter
                // starts at the number of runs.
                if (outstanding.decrementAndGet() == 0) {
                    pendingResult.finish()
                }
            }
            2 -> {
                val recorder = owner as ViewRecorder
                val view = value as View
                // The detection state is reset before each detection: buffer zeroed, count 0, flag
                // false. This keeps the previous view's data out of this pass. A failure is logged
                // and returns null.
                val detectionState = recorder.detectionState
                return try {
                    val buffer = detectionState.buffer as IntArray
                    buffer.fill(
                        element = 0,
                        fromIndex = 0,
                        toIndex = buffer.size
                    )
                    detectionState.count = 0
                    detectionState.flag = false
                    recorder.detect(view, detectionState)
                } catch (throwable: Throwable) {
                    Hashing.logError(
                        "Session Replay Compose view detection failed: ",
                        throwable,
                        '.',
                        recorder.client.logger
                    )
                    null
                }
            }
            3 -> {
                val screenCheck = owner as ScreenChangeCheck
                val recorder = value as ViewRecorder
                // Inverts the check. It returns true to keep the screenshot when the screen has
                // not changed, and logs and returns false when it has.
                val changed = screenCheck.invoke() as Boolean
                if (changed) {
                    recorder.client.logger.log(
                        "Session Replay screenshot discarded due to screen changes."
                    )
                }
                return !changed
            }
            4 -> {
                val result = owner as a_2
                val error = value as Throwable
                // Answers the Flutter result with an error that has a fixed code and the
                // throwable's localized message, and no details.
                result.b(
                    "BrimelioFlutterException",
                    error.localizedMessage,
                    null
                )
            }
            5 -> {
                val network = owner as Network
                val links = value as LinkProperties
                // Records this network's link properties, replacing any earlier entry for the same
                // network.
                LocalNetworks.linksByNetwork.put(network, links)
            }
            11 -> {
                val function = owner as DispatchFunction
                // Forwards the value, cast to CaptureEvent, to the dispatch function.
                function.invoke(value as CaptureEvent)
            }
            12 -> {
                // Kinds 12, 13 and the fallback all unregister an availability callback. They
                // differ only in where the manager comes from (the owner itself or the session's
                // manager) and the listener type that value is cast to.
                val manager = owner as CameraManager
                manager.unregisterAvailabilityCallback(value as CameraAvailabilityCallback)
            }
            13 -> {
                val session = owner as CameraSession
                val listener = value as AvailabilityListener
                session.manager.unregisterAvailabilityCallback(listener)
            }
            else -> {
                val manager = owner as CameraManager
                manager.unregisterAvailabilityCallback(value as AvailabilityListener)
            }
        }
        // Reached only by kinds whose branch has no return, so they all yield Unit.
        return Unit
    }
}
