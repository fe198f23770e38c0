/*
 * Serves the permissions channel by mapping abstract keys to Android runtime permissions through
 * permissionsFor. Each key is reported as granted, denied, blocked, notNeeded or unknown.
 * requestPermissions asks only for permissions still missing and records each one asked in shared
 * preferences. It then holds the keys and callback in pendingPermissionRequest until the result
 * for request code 3088 arrives. While that field is set, later requests only report the current
 * state.
 */
package app.platform

import android.content.pm.PackageManager

import app.daldaro.client.MainActivity
import app.feedback.Dispatcher

import io.flutter.plugin.common.MethodChannel

import io.flutter.plugin.common.BinaryMessenger

/**
 * "app.daldaro/permissions" — notification + camera/microphone/bluetooth runtime permissions.
 */
class PermissionsHandler(
    val activity: MainActivity, messenger: BinaryMessenger
) {

    private val channel = MethodChannel(messenger, "app.daldaro/permissions")
    /**
     * Holds one boolean per Android permission name, set to true once that permission has been
     * requested.
     */
    private val prefs = activity.applicationContext
        .getSharedPreferences("daldaro.permissions.asked", android.content.Context.MODE_PRIVATE)

    /** Keys and callback of the runtime request in flight, if any. */
    var pendingPermissionRequest: Pair<List<String>, (Map<String, String>) -> Unit>? =
        null

    init {
        channel.setMethodCallHandler(Dispatcher(10, this))
    }

    fun requestPermissions(
        keys: List<String>, callback: (Map<String, String>) -> Unit
    ) {
        val toAsk = keys.flatMap { permissionsFor(it) }
            .filter {
                activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
        if (toAsk.isEmpty() || pendingPermissionRequest != null) {
            // Nothing left to ask, or a request is in flight — report the current state.
            callback(checkPermissions(keys))
            return
        }
        pendingPermissionRequest = keys to callback
        // Recorded before asking. shouldShowRequestPermissionRationale is false both before the
        // first request and after a permanent denial, and only this flag tells the two apart.
        for (perm in toAsk) prefs.edit().putBoolean(perm, true).apply()
        activity.requestPermissions(toAsk.toTypedArray(), 3088)
    }

    fun checkPermissions(keys: List<String>): Map<String, String> = keys.associateWith { key ->
        val perms = permissionsFor(key)
        when {
            perms.isNotEmpty() -> {
                val missing = perms.filter {
                    activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
                }
                when { missing.isEmpty() -> "granted"
                    // For example, camera denied with "don't ask again" gives no rationale and a
                    // stored true, so it is "blocked". A permission never requested has a stored
                    // false, so it is "denied".
                    missing.any {
                        !activity.shouldShowRequestPermissionRationale(it) && prefs.getBoolean(
                            it, false
                        )
                    } -> "blocked"
                    else -> "denied"
                }
            }

            // A recognised key that maps to no Android permission on this device needs no request.
            key in KNOWN_PERMISSIONS -> "notNeeded"
            else -> "unknown"
        }
    }

    companion object {
        /** Keys reported as "notNeeded" when no Android permission backs them. */
        private val KNOWN_PERMISSIONS = setOf(
            "notifications",
            "camera",
            "microphone",
            "bluetooth",
        )
    }
}
