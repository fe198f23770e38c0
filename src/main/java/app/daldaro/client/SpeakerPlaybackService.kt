package app.daldaro.client

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import app.daldaro.device.NotificationHelper
import app.platform.AudioNoisyReceiver
import background.NotificationKind
import background.ServiceBridge

/** Foreground playback service; while it runs, audio becoming noisy tells [statusListener] to stop. */
class SpeakerPlaybackService : Service() {
    companion object {
        @JvmField
        var statusListener: ((String, Boolean) -> Unit)? = null
    }

    private val noisyReceiver = AudioNoisyReceiver()

    override fun onCreate() {
        super.onCreate()
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        NotificationHelper.ensureChannel(this)
        val notification = ServiceBridge.buildNotification(
            this, NotificationKind.CAMERA, "daldaro.camera", 3084, getString(R.string.app_name)
        )
        // 2 = media playback foreground service type (API 29).
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(3084, notification, 2)
        } else {
            startForeground(3084, notification)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(noisyReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
