package app.platform

import android.os.Build

/** The Android permissions behind a permission key; empty when none is needed on this version. */
internal fun permissionsFor(key: String): List<String> = when (key) {
    "notifications" ->
        if (Build.VERSION.SDK_INT >= 33) listOf("android.permission.POST_NOTIFICATIONS") else emptyList()
    "camera" -> listOf("android.permission.CAMERA")
    "microphone" -> listOf("android.permission.RECORD_AUDIO")
    "bluetooth" ->
        if (Build.VERSION.SDK_INT >= 31) {
            listOf("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        } else {
            emptyList()
        }
    else -> emptyList()
}
