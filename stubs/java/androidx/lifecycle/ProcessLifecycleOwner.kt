// Stand-in for androidx's process lifecycle owner under minified member names (the real artifact
// has no such members; members called only).
package androidx.lifecycle

class ProcessLifecycleOwner {
    @JvmField var U: Int = 0
    @JvmField var V: Int = 0
    @JvmField var W: Boolean = false
    @JvmField var X: Boolean = false
    @JvmField val Z = Registry()

    class Registry {
        fun e(event: n) {
        }

        fun b(observer: Any?) {
        }
    }

    companion object {
        @JvmField val c0 = ProcessLifecycleOwner()
    }
}
