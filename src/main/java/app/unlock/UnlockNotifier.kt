/*
 * Attaches a Flutter method-channel handler to the unlock channel when constructed, and posts an
 * ongoing, silent notification that opens UnlockLaunchActivity for a peer. The channel name also
 * serves as the notification channel id. The companion's pendingApproval is process-wide state
 * that UnlockApproval.endApproval clears and fails.
 */
package app.unlock

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.daldaro.client.R
import app.daldaro.client.unlock.UnlockLaunchActivity
import j3.ChannelHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import text.TextUtils2

class UnlockNotifier(
    val context: Context,
    messenger: BinaryMessenger,
) {
    companion object {
        val UNLOCK_CHANNEL = "app.daldaro/unlock"

        var pendingApproval: PendingSign? = null
    }

    init {
        MethodChannel(messenger, UNLOCK_CHANNEL).setMethodCallHandler(ChannelHandler(12, this))
    }

    fun showUnlockNotification(peer: String, peerName: String) {
        // Below Android 11 (API R), no notification is posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            UNLOCK_CHANNEL,
            context.getString(R.string.unlock_notification_channel),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            setSound(null, null)
            enableVibration(false)
        }
        // Creating a channel with an existing id does not duplicate it, so repeating this on every
        // call is harmless.
        manager.createNotificationChannel(channel)

        // The per-peer data URI makes intents for different peers unequal. With the shared request
        // code 0, FLAG_UPDATE_CURRENT therefore refreshes only the matching peer's PendingIntent.
        val launch = Intent(context, UnlockLaunchActivity::class.java)
            .setData(Uri.parse("daldaro-unlock:$peer"))
            .putExtra("peer", peer)
        val launchPending = PendingIntent.getActivity(
            context,
            0,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        // The notification is ongoing, so it can't be swiped away, and it is cancelled after 150
        // 000 ms (2.5 minutes). The body and the single action open the same intent.
        val notification = Notification.Builder(context, UNLOCK_CHANNEL)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(context.getColor(R.color.primary))
            .setContentTitle(
                context.getString(
                    R.string.unlock_notification_title,
                    TextUtils2.truncate(80, peerName)
                )
            )
            .setContentText(
                context.getString(R.string.unlock_notification_text)
            )
            .setContentIntent(launchPending)
            .addAction(
                Notification.Action.Builder(
                    null,
                    context.getString(R.string.unlock_notification_action),
                    launchPending,
                ).build()
            )
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setTimeoutAfter(150_000L)
            .build()

        // The peer tag gives each peer its own notification under id 3086, and a repeat call for
        // the same peer replaces it.
        manager.notify(peer, 3086, notification)
    }
}
