package app.daldaro.client.mic

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import app.daldaro.client.R
import app.daldaro.device.NotificationHelper
import background.NotificationKind
import background.ServiceBridge
import io.sentry.android.core.h

/** Foreground microphone service; with no audio pipeline running it stops itself. */
class MicCaptureService : Service() {
    var audioPipeline: Any? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationHelper.ensureChannel(this)
        val notification = ServiceBridge.buildNotification(
            this, NotificationKind.CAMERA, "daldaro.camera", 3082, getString(R.string.app_name)
        )
        // 128 = microphone foreground service type (API 30).
        if (Build.VERSION.SDK_INT >= 30) {
            startForeground(3082, notification, 128)
        } else {
            startForeground(3082, notification)
        }
        Handler(mainLooper).post(h(17, this))
        return START_NOT_STICKY
    }

    fun stopCapture() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
