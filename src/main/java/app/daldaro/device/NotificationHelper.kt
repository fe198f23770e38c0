package app.daldaro.device

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Surface
import app.daldaro.client.R
import app.daldaro.client.camera.CameraStreamService
import background.NotificationKind
import background.ServiceBridge

/** Camera service plumbing: the preview surface and listener, the service start and its channels. */
object NotificationHelper {
    /** The preview surface a camera START adds as a second capture target, if any. */
    @Volatile
    var preview: Surface? = null

    /** Receives the preview geometry map on the main thread. */
    @Volatile
    var previewListener: ((Any?) -> Any?)? = null

    fun setPreviewSurface(surface: Surface?) {
        preview = surface
    }

    fun startWithAction(context: Context, action: String, extras: (Intent) -> Any?) {
        context.startForegroundService(
            Intent(context, CameraStreamService::class.java).setAction(action).also { extras(it) }
        )
    }

    /** Puts [service] in the foreground with its notification on the camera channel; [type] from API 29. */
    fun startForeground(service: Service, id: Int, label: String, type: Int) {
        ensureChannel(service)
        val notification = ServiceBridge.buildNotification(service, NotificationKind.CAMERA, "daldaro.camera", id, label)
        if (Build.VERSION.SDK_INT >= 29) {
            service.startForeground(id, notification, type)
        } else {
            service.startForeground(id, notification)
        }
    }

    fun ensureChannel(context: Context) {
        val name = context.getString(R.string.camera_channel)
        getNotificationManager(context).createNotificationChannels(
            listOf(
                NotificationChannel("daldaro.camera.request", name, NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel("daldaro.camera", name, NotificationManager.IMPORTANCE_LOW),
            )
        )
    }
}
