package app.events

import x.Notification2

/**
 * Passes the notification's payload to every registered listener.
 */
internal fun notifyListeners(registry: ListenerRegistry, notification: Notification2) {
    // A listener that throws stops delivery to the listeners after it.
    registry.listeners.forEach { listener ->
        listener.onNotification(notification.payload)
    }
}
