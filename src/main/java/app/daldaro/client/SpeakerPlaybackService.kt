package app.daldaro.client

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.AudioManager
import android.os.IBinder
import app.daldaro.device.NotificationHelper
import app.platform.AudioNoisyReceiver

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
        NotificationHelper.startForeground(this, 3084, getString(R.string.app_name), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(noisyReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
