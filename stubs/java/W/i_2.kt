// Stand-in for the camera library's GL state checks (outside library; members called only).
package W

import java.util.concurrent.atomic.AtomicBoolean

object i_2 {
    fun d(flag: AtomicBoolean, expected: Boolean) {}

    fun c(thread: Thread) {}
}
