// Stand-ins for the session-replay SDK's run guards (outside library; members used only).
package T2

import java.util.concurrent.atomic.AtomicBoolean

class l_2 {
    @JvmField val i = Any()
    @JvmField var l = false
}

class j_2 {
    @JvmField val f = AtomicBoolean()

    fun a(task: C.a_2) {}

    fun b(task: C.a_2) {}
}
