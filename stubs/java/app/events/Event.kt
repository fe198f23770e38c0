// Stand-in for the analytics SDK's event family and handler (outside library; members called only).
package app.events

sealed interface Event

class CreateEvent : Event

class UpdateEvent : Event

class DeleteEvent : Event

class CancelEvent : Event

interface EventHandler {
    suspend fun handleCreate(event: CreateEvent)

    suspend fun handleUpdate(event: UpdateEvent)

    suspend fun handleDelete(event: DeleteEvent)

    suspend fun handleCancel(event: CancelEvent)
}
