// Stand-in for the analytics SDK's feature-flag subscriptions (outside library; members called only).
package subscriptions

class SubscriptionManager {
    val session: Any? = null
    val registry: Registry? = null
    val keys: Collection<Any?>? = null

    fun refresh() {
    }

    class Registry {
        val lock = Any()
        val entries: Map<Any?, Any?> = HashMap()

        fun dispatch(value: SubscriptionValue) {
        }
    }
}

class SubscriptionValue
