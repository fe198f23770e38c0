// Stand-ins for small outside-library helpers (members called only).
package p2

import java.io.Closeable

object i0_2 {
    fun a() {}
}

object s4_2 {
    fun a(closeable: Closeable, cause: Throwable) {}
}
