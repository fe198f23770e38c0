package app.daldaro.client.mirror

import android.app.KeyguardManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import app.daldaro.bridge.ActionReceiver
import app.daldaro.client.R
import app.daldaro.device.NotificationHelper
import io.sentry.android.core.h

/**
 * Foreground screen service: tells the screen sink whether the keyguard is locked; with no encoder
 * session running it stops itself.
 */
class ScreenCaptureService : Service() {
    var encoderSession: Any? = null
    private val receiver = ActionReceiver(2, this)

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationHelper.startForeground(this, 3083, getString(R.string.app_name), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
        Handler(mainLooper).post(h(18, this))
        return START_NOT_STICKY
    }

    fun handleBroadcast() {
        ScreenFrameSink.INSTANCE.setLocked(getSystemService(KeyguardManager::class.java).isKeyguardLocked)
    }

    fun stopCapture() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
