// Stand-in for the analytics SDK's native crash scanner (outside library; members used only).
package P2

import android.content.Context

class d_2(@JvmField val V: Options, @JvmField val X: () -> Any?, @JvmField val U: Context) {
    fun f(spans: N2.w_2, reader: R2.a_2, since: Long) {}

    fun e() {}

    class Options(@JvmField val S: Clock, @JvmField val E: Any?)

    fun interface Clock {
        fun a(): Long
    }
}
