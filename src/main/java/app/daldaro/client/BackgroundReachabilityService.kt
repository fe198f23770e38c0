package app.daldaro.client

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import app.capture.ProviderLambda
import app.daldaro.device.ErrorLogger
import app.platform.MulticastLockHolder
import app.platform.TransferNotifications

/**
 * Foreground service that keeps the app reachable on the local network (multicast on) while the
 * user wants background reachability and the core runs.
 */
class BackgroundReachabilityService : Service() {
    val engine = lazy(ProviderLambda(11, this))

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TransferNotifications.createTransferChannel(this)
        // From API 29 a service type can be passed; connected device is used from API 34.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(
                3077, TransferNotifications.buildTransferProgressNotification(this),
                if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else 0
            )
        } else {
            startForeground(3077, TransferNotifications.buildTransferProgressNotification(this))
        }
        running = true
        // A multicast failure is only logged, so the service stays in the foreground anyway.
        try {
            (engine.value as MulticastLockHolder).setMulticastEnabled(true)
        } catch (th: Throwable) {
            ErrorLogger.toFailure(th)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        running = false
        try {
            (engine.value as MulticastLockHolder).close()
        } catch (th: Throwable) {
            ErrorLogger.toFailure(th)
        }
        super.onDestroy()
    }

    companion object {
        @JvmField
        @Volatile
        var running = false
    }
}
