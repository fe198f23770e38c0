package background

/** What a notification built by [ServiceBridge.buildNotification] is for. */
enum class NotificationKind {
    CAMERA,
}
