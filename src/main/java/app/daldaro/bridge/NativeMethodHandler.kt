/*
 * Answers Flutter method-channel calls for the channel chosen by kind: vault token, LAN multicast,
 * device identity, power, string preferences, Quick Settings tile, clipboard and home-screen
 * widget. Kind 0 and any kind outside 1..7 go to the widget handler. Each handler is an extension
 * on the call's Result, matches call.method and answers notImplemented for unknown methods. Most
 * replies are sent on the calling thread, but a non-text new clip hands the Result to a background
 * thread. State lives outside the instance: the shared multicast lock holder, the clipboard's
 * remembered text, and the daldaro.prefs and daldaro.widget preference files.
 */
package app.daldaro.bridge

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import app.platform.ChannelRegistrar
import app.platform.ClipboardWriter
import app.platform.MulticastLockHolder
import app.platform.TextItem
import app.replay.tasks.MultiTaskRunnable
import app.daldaro.client.widget.DaldaRoWidget
import vault.VaultPanicRecovery

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.security.MessageDigest

/** The native method-channel handlers; [kind] selects which channel this instance serves. */
class NativeMethodHandler(
    val context: Context,
    val kind: Int,
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            1 -> result.handleVault(call)
            2 -> result.handleLanDiscovery(call)
            3 -> result.handleDeviceIdentity(call)
            4 -> result.handlePower(call)
            5 -> result.handlePrefs(call)
            6 -> result.handleTile(call)
            7 -> result.handleClipboard(call)
            else -> result.handleWidget(call)
        }
    }

    /** Exposes the vault's prepared core token. */
    private fun MethodChannel.Result.handleVault(call: MethodCall) {
        when (call.method) {
            "prepareCore" -> success(VaultPanicRecovery.shared.forContext(context).core())

            else -> notImplemented()
        }
    }

    /** Wi-Fi multicast reservation for LAN discovery. */
    private fun MethodChannel.Result.handleLanDiscovery(call: MethodCall) {
        when (call.method) {
            "setLanDiscoveryActive" -> {
                // A missing or non-Boolean argument gets notImplemented, not an error, and changes
                // nothing.
                val active = call.arguments as? Boolean
                if (active == null) {
                    notImplemented()
                    return
                }
                // Lazy: the holder is only created when discovery first needs
                // the reservation.
                val holder = ChannelRegistrar.wifiLockHolder
                    ?: MulticastLockHolder(context)
                        .also { ChannelRegistrar.wifiLockHolder = it }
                // Failures while toggling multicast are swallowed, so the reply is success(null)
                // even when the lock state did not change.
                runCatching { holder.setMulticastEnabled(active) }
                success(null)
            }

            else -> notImplemented()
        }
    }

    /**
     * Reads a display label for this device and a hardware key derived from
     * the Android ID, or null when no Android ID is available.
     */
    private fun MethodChannel.Result.handleDeviceIdentity(call: MethodCall) {
        if (call.method != "readDeviceIdentity") {
            notImplemented()
            return
        }

        // A missing, failing or blank Android ID makes the whole reply null, so the caller gets no
        // label either.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, "android_id")
        }.getOrNull()?.takeUnless { it.isBlank() }
        if (androidId == null) {
            success(null)
            return
        }

        // The key is SHA-256 over a fixed prefix followed by the Android ID bytes. The same
        // Android ID always yields the same 32 bytes, and the key differs from a plain hash of the
        // ID.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update("daldaro/device-hardware-key/v1".toByteArray())
        digest.update(androidId.toByteArray())

        // Candidates are tried in this order. The first that is non-empty after cleaning and
        // trimming becomes the label, and "Android device" remains only when all four come out
        // empty.
        val candidates = listOf(
            runCatching {
                Settings.Global.getString(context.contentResolver, "device_name")
            }.getOrNull(),
            runCatching {
                Settings.Secure.getString(context.contentResolver, "bluetooth_name")
            }.getOrNull(),
            "${Build.MANUFACTURER} ${Build.MODEL}",
            Build.MODEL,
        )
        var label = "Android device"
        for (candidate in candidates) {
            // A candidate whose read failed or returned null is skipped; for "  My\tPhone\n",
            // cleaning gives "My Phone".
            if (candidate == null) continue
            // Collapse whitespace and drop control characters.
            val cleaned = candidate.split(Regex("\\s+"))
                .filter { it.isNotEmpty() }
                .joinToString(" ")
                .filterNot { it.isISOControl() }
            // Keep at most 64 UTF-8 bytes.
            val builder = StringBuilder()
            // Counts UTF-8 bytes per code point, so a surrogate pair is kept or cut whole. For
            // example, 70 ASCII characters keep the first 64, and 40 two-byte letters such as "é"
            // keep 32.
            var byteCount = 0
            for (ch in cleaned.codePoints().toArray().map { Character.toString(it) }) {
                byteCount += ch.toByteArray().size
                if (byteCount > 64) break
                builder.append(ch)
            }
            // Trimming after the cut drops a space left at the 64-byte edge; a candidate made only
            // of control characters trims to empty, and the next one is tried.
            val trimmed = builder.toString().trim()
            if (trimmed.isNotEmpty()) {
                label = trimmed
                break
            }
        }

        // hardwareKey is sent as a raw byte array, which Flutter's standard codec delivers to Dart
        // as a Uint8List.
        success(
            mapOf(
                "label" to label,
                "platform" to "android",
                "hardwareKey" to digest.digest(),
            ),
        )
    }

    /**
     * Reads the battery level, whether the device is charging and whether the
     * active network is metered.
     */
    private fun MethodChannel.Result.handlePower(call: MethodCall) {
        when (call.method) {
            "readPower" -> {
                val battery = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                val percent =
                    battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                // Registering a null receiver only returns the sticky battery intent. If none
                // comes back, null is compared with the constant and charging is false. A full
                // battery reports a status other than charging, so it also reads false.
                val charging = context.registerReceiver(
                    null,
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED),
                )
                    ?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ==
                    BatteryManager.BATTERY_STATUS_CHARGING
                val connectivity =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Capacity readings outside 0..100, such as an error value on a device without the
                // property, are sent as null.
                success(
                    mapOf(
                        "batteryPercent" to percent.takeIf { it in 0..100 },
                        "charging" to charging,
                        "metered" to connectivity.isActiveNetworkMetered,
                    ),
                )
            }

            else -> notImplemented()
        }
    }

    /** String key/value operations on the `daldaro.prefs` preferences. */
    private fun MethodChannel.Result.handlePrefs(call: MethodCall) {
        val prefs = context.getSharedPreferences("daldaro.prefs", Context.MODE_PRIVATE)
        // clearPrefs is checked before the key, so it needs no arguments and removes every key in
        // the file.
        if (call.method == "clearPrefs") {
            prefs.edit().clear().apply()
            success(null)
            return
        }
        val key = call.argument<String>("key")
        // A null or empty key gets an error reply for readPref, writePref and any unknown method
        // alike.
        if (key.isNullOrEmpty()) {
            error("invalid_key", "a preference key is required", null)
            return
        }

        when (call.method) {
            "readPref" -> success(prefs.getString(key, null))
            "writePref" -> {
                val value = call.argument<String>("value")
                // A null or empty value deletes the key instead of storing an empty string, so a
                // later readPref returns null.
                prefs.edit().apply {
                    if (value.isNullOrEmpty()) remove(key) else putString(key, value)
                }.apply()
                success(null)
            }
            else -> notImplemented()
        }
    }

    /** Reports lock state to the Quick Settings tile. */
    private fun MethodChannel.Result.handleTile(call: MethodCall) {
        if (call.method != "setTile") {
            notImplemented()
            return
        }

        // Only unlockOffered gets a default; the other arguments may be null when absent and are
        // passed on unchanged.
        lock.tile.LockTileState.update(
            context,
            call.argument<String>("status"),
            call.argument<String>("label"),
            call.argument<String>("peer"),
            call.argument<Boolean>("locked"),
            call.argument<Boolean>("unlockOffered") ?: false,
            call.argument<String>("unlockReason"),
        )
        success(null)
    }

    /** Clipboard bridge: applies text and images to the local clipboard and reads new clips. */
    private fun MethodChannel.Result.handleClipboard(call: MethodCall) {
        val clipboard = ClipboardWriter
        @Suppress("UNCHECKED_CAST")
        val args = call.arguments as? Map<String, Any?>

        // takePendingClipboard returns the remembered text and then clears it, so a second call
        // returns null until new text is remembered. args is null when the arguments are not a
        // map, and each keyed method then answers false.
        when (call.method) {
            "takePendingClipboard" ->
                success(clipboard.rememberedText.also { clipboard.rememberedText = null })

            "readNewClipboard" ->
                when (val item = clipboard.readNewClip(context)) {
                    // Text clips are answered at once. Any other item goes to a new thread that
                    // receives this Result, so that runnable sends the reply, not this method.
                    null -> success(null)
                    is TextItem -> success(mapOf("text" to item.text, "sensitive" to item.sensitive))
                    else -> Thread(MultiTaskRunnable(context, item, Handler(Looper.getMainLooper()), this, 3)).start()
                }

            "promiseClipboardImage" -> {
                // A missing or non-string transferId answers false without calling the clipboard.
                val transferId = args?.get("transferId") as? String
                success(
                    transferId != null &&
                        clipboard.copyPromisedImage(context, transferId),
                )
            }

            "clipboardImageFolder" -> {
                // The path is returned whether or not mkdirs created anything.
                val folder = File(context.cacheDir, "clipboard-images")
                folder.mkdirs()
                success(folder.absolutePath)
            }

            "applyClipboard" -> {
                // sensitive counts only when it is exactly Boolean true; a missing value or the
                // string "true" is treated as not sensitive.
                val text = args?.get("text") as? String
                success(
                    text != null &&
                        clipboard.copyText(context, text, args?.get("sensitive") == true),
                )
            }

            "applyClipboardImage" -> {
                val path = args?.get("path") as? String
                success(path != null && clipboard.copyImage(context, path))
            }

            else ->
                notImplemented()
        }
    }

    /** Home-screen widget bridge. */
    private fun MethodChannel.Result.handleWidget(call: MethodCall) {
        when (call.method) {
            // Android decides whether the launcher honours the pin request.
            "pin" -> {
                // When pinning is unsupported, && short-circuits and false is returned without a
                // request; otherwise the reply is requestPinAppWidget's own result.
                val manager = AppWidgetManager.getInstance(context)
                val accepted = manager.isRequestPinAppWidgetSupported &&
                    manager.requestPinAppWidget(
                        ComponentName(context, DaldaRoWidget::class.java),
                        null,
                        null,
                    )
                success(accepted)
            }

            "count" -> {
                val manager = AppWidgetManager.getInstance(context)
                val ids = manager.getAppWidgetIds(
                    ComponentName(context, DaldaRoWidget::class.java),
                )
                // Replies with the number of widget ids currently bound to this provider.
                success(ids.size)
            }

            "canPin" -> {
                val supported = AppWidgetManager.getInstance(context)
                    .isRequestPinAppWidgetSupported
                success(supported)
            }

            "update" -> {
                // A null or non-string argument clears the stored state and refreshes every
                // widget.
                val encoded = call.arguments as? String
                if (encoded == null) {
                    // No state: clear what the widget shows.
                    context.getSharedPreferences(
                        "daldaro.widget",
                        Context.MODE_PRIVATE,
                    ).edit().clear().apply()
                    DaldaRoWidget.updateAll(context)
                } else {
                    val preferences = context.getSharedPreferences(
                        "daldaro.widget",
                        Context.MODE_PRIVATE,
                    )
                    // Only store and refresh when the state changed.
                    if (preferences.getString("state", null) != encoded) {
                        preferences.edit().putString("state", encoded).apply()
                        DaldaRoWidget.updateAll(context)
                    }
                }
                success(null)
            }

            else ->
                notImplemented()
        }
    }
}
