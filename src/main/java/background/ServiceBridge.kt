package background

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.daldaro.client.BackgroundReachabilityService
import app.daldaro.client.R
import app.daldaro.client.TransferActionReceiver
import app.daldaro.client.TransferKeepAliveService
import app.daldaro.device.getNotificationManager
import app.daldaro.device.mainActivityIntent
import app.platform.Progress
import app.platform.TransferNotifications

/**
 * State behind the "app.daldaro/background" channel: the background service switch, transfer
 * offers and progress notifications.
 */
object ServiceBridge {
    @Volatile
    private var coreRunning = false

    /** The offer id last tapped in a transfer notification; takeOpenOffer reads and clears it. */
    @Volatile
    var openOffer: Any? = null

    fun setBackgroundEnabled(context: Context, enabled: Boolean): Any? {
        context.applicationContext.getSharedPreferences("daldaro.background", Context.MODE_PRIVATE)
            .edit().putBoolean("wanted", enabled).apply()
        refresh(context)
        return enabled
    }

    fun setCoreRunning(context: Context, running: Boolean) {
        coreRunning = running
        refresh(context)
    }

    // The reachability service runs only while the user wants it and the core runs. Start and stop
    // failures (e.g. a foreground start refused in the background) are swallowed.
    private fun refresh(context: Context) {
        val intent = Intent(context, BackgroundReachabilityService::class.java)
        runCatching {
            if (BackgroundPreference(context).isWanted() && coreRunning) {
                if (!BackgroundReachabilityService.running) {
                    context.startForegroundService(intent)
                }
            } else {
                context.stopService(intent)
            }
        }
    }

    /** One notification per offer {id, name}, tagged with its id; offers no longer listed are removed. */
    fun updateOffers(context: Context, offers: Any?) {
        val manager = getNotificationManager(context)
        TransferNotifications.createTransferChannel(context)
        val ids = HashSet<String>()
        for (item in offers as? List<*> ?: emptyList<Any?>()) {
            val map = item as? Map<*, *> ?: continue
            val id = map["id"] as? String ?: continue
            ids.add(id)
            // The request code comes from the id because extras don't distinguish PendingIntents.
            val open = PendingIntent.getBroadcast(
                context, id.hashCode(),
                Intent(context, TransferActionReceiver::class.java)
                    .setAction("app.daldaro.client.transfer.OPEN_OFFER")
                    .putExtra("offer", id),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            val notification = Notification.Builder(context, "daldaro.transfers")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(map["name"] as? String ?: id)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            runCatching { manager.notify(id, 3076, notification) }
        }
        runCatching {
            for (shown in manager.activeNotifications) {
                if (shown.id == 3076 && shown.tag != null && shown.tag !in ids) {
                    manager.cancel(shown.tag, 3076)
                }
            }
        }
    }

    /** Keeps the per-transfer progress and refreshes the keep-alive notification while it runs. */
    fun onTransferEvent(context: Context, method: String, arguments: Any?) {
        val map = arguments as? Map<*, *> ?: return
        val id = map["id"] as? String ?: return
        if (method == "transferProgress") {
            TransferKeepAliveService.sessions[id] = Progress(
                id,
                map["name"] as? String ?: "",
                (map["done"] as? Number)?.toLong() ?: 0L,
                (map["total"] as? Number)?.toLong() ?: 0L,
                (map["etaSeconds"] as? Number)?.toLong(),
                map["sending"] == true,
            )
        } else {
            // transferReceived and transferEnded both end the transfer.
            TransferKeepAliveService.sessions.remove(id)
        }
        if (TransferKeepAliveService.running) {
            runCatching {
                getNotificationManager(context).notify(3075, TransferNotifications.buildTransferProgressNotification(context))
            }
        }
    }

    fun buildNotification(context: Context, kind: NotificationKind, channelId: String, id: Int, label: String): Notification =
        Notification.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(label)
            .setContentIntent(mainActivityIntent(context, id))
            .setAutoCancel(true)
            .build()
}
