// Stand-in for the analytics SDK's notification listener registry (outside library; members called only).
package app.events

class ListenerRegistry {
    val listeners: List<Listener> = ArrayList()

    interface Listener {
        fun onNotification(payload: Any?)
    }
}
