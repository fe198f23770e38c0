package app.daldaro.client.mic

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import app.daldaro.client.R
import app.daldaro.device.NotificationHelper
import io.sentry.android.core.h

/** Foreground microphone service; with no audio pipeline running it stops itself. */
class MicCaptureService : Service() {
    var audioPipeline: Any? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationHelper.startForeground(this, 3082, getString(R.string.app_name), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        Handler(mainLooper).post(h(17, this))
        return START_NOT_STICKY
    }

    fun stopCapture() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
