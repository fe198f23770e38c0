package app.events

/**
 * Routes an event to the handler method for its type.
 */
internal suspend fun dispatchEvent(handler: EventHandler, event: Event) = when (event) {
    is CreateEvent -> handler.handleCreate(event)
    is UpdateEvent -> handler.handleUpdate(event)
    is DeleteEvent -> handler.handleDelete(event)
    is CancelEvent -> handler.handleCancel(event)
}
