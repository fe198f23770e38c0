package relay

/** Permission answer relay: runs the deferred action in [target] whatever the answer. */
class Relay(val kind: Int, val target: Any?) : (Map<String, String>) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(answer: Map<String, String>) {
        (target as () -> Any?).invoke()
    }
}
