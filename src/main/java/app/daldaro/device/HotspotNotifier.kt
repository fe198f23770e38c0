/*
 * Posts a notification asking the user to act on a hotspot request from a nearby peer.
 * createChannels registers a high-importance channel for requests and a low-importance, badge-less
 * channel for an active hotspot. showRequestNotification calls it before every post, so the
 * request channel exists when the notification is built. Tapping the notification or its approve
 * action fires the intent from HotspotPendingIntents. Swiping it away or pressing "not now" sends
 * one broadcast to HotspotActionReceiver that carries the peer.
 */
package app.daldaro.device

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.daldaro.client.R
import app.daldaro.client.hotspot.HotspotActionReceiver

fun createChannels(context: Context) {
    val manager = getNotificationManager(context)
    // Recreating a channel that already exists with the same id does not reset the user's settings
    // for it, so calling this on every post is harmless.
    val request = NotificationChannel("daldaro.hotspot.request", context.getString(R.string.hotspot_request_channel), NotificationManager.IMPORTANCE_HIGH)
    request.setDescription(context.getString(R.string.hotspot_request_channel_desc))
    manager.createNotificationChannel(request)
    val active = NotificationChannel("daldaro.hotspot", context.getString(R.string.hotspot_active_channel), NotificationManager.IMPORTANCE_LOW)
    active.setDescription(context.getString(R.string.hotspot_active_channel_desc))
    active.setShowBadge(false)
    manager.createNotificationChannel(active)
}

fun getNotificationManager(context: Context): NotificationManager =
    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

fun showRequestNotification(context: Context, peer: String, name: String) {
    createChannels(context)
    // A blank or whitespace-only name shows the localized unknown-peer text in the title instead.
    val realName = if (name.isBlank()) context.getString(R.string.hotspot_request_unknown_peer) else name
    val approve = HotspotPendingIntents.approve(context, peer)
    // The request code is the peer's hash, so each peer gets its own PendingIntent.
    // FLAG_UPDATE_CURRENT refreshes the extras when the same peer is notified again.
    val dismissPending = PendingIntent.getBroadcast(
        context, peer.hashCode(),
        Intent(context, HotspotActionReceiver::class.java)
            .setAction("app.daldaro.client.hotspot.NOT_NOW")
            .putExtra("peer", peer),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val notification = Notification.Builder(context, "daldaro.hotspot.request")
        .setContentTitle(context.getString(R.string.hotspot_request_title, realName))
        .setContentText(context.getString(R.string.hotspot_request_body))
        .setSmallIcon(R.drawable.ic_daldaro)
        .setColor(context.getColor(R.color.uc_tileHotspot))
        .setContentIntent(approve)
        .setAutoCancel(true)
        .setCategory(Notification.CATEGORY_RECOMMENDATION)
        .setDeleteIntent(dismissPending)
        .addAction(Notification.Action.Builder(null, context.getString(R.string.hotspot_request_approve), approve).build())
        .addAction(Notification.Action.Builder(null, context.getString(R.string.hotspot_request_not_now), dismissPending).build())
        .build()
    // Tagged with the peer so each peer keeps its own request notification.
    runCatching {
        // The tag is the peer and the id is fixed, so a repeat request from the same peer replaces
        // its earlier notification. Any exception from notify is discarded.
        getNotificationManager(context).notify(peer, 3091, notification)
    }
}
