// Stand-in for the camera library's camera holder and its cleanup state (outside library; members used only).
package E

import android.os.HandlerThread
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class D_2(@JvmField val g: Cleanup, @JvmField val f: HandlerThread?, @JvmField val d: Executor) {
    class Cleanup(@JvmField val e: Listener, @JvmField val f: Flow, @JvmField val a: LazyValue) {
        @JvmField val j = AtomicBoolean()
    }

    class Listener {
        @JvmField var f = false
        @JvmField val b = Any()
        @JvmField var c: Any? = null
        @JvmField var e = 0
        @JvmField val d: MutableCollection<Any?> = ArrayList()
    }

    class Flow {
        @JvmField val h_2 = AtomicBoolean()
        @JvmField var i: Job? = null
    }

    fun interface Job {
        fun e(cause: Any?)
    }

    interface LazyValue {
        fun a(): Boolean

        fun getValue(): Any?
    }
}
