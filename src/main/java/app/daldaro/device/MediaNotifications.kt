package app.daldaro.device

import android.app.Notification
import media.MediaNotificationData

object MediaNotifications {
    // Fills an ongoing notification that updates silently.
    fun applyTo(builder: Notification.Builder, data: MediaNotificationData) {
        builder.setContentTitle(data.title)
            .setContentText(data.body)
            .setSubText(data.subText)
        val whenMillis = data.whenEpochMillis
        if (whenMillis != null) {
            builder.setWhen(whenMillis).setShowWhen(true)
        } else {
            builder.setShowWhen(false)
        }
        builder.setColor(data.accentColor)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
    }
}
