// Stand-ins for the camera library's surface request types (outside library; members called only).
package E

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

class N0_2(@JvmField val b: Size, @JvmField val d: Boolean) {
    @JvmField val a = Any()
    @JvmField var k: Any? = null
    @JvmField var l: Any? = null
    @JvmField var m: Executor? = null

    fun a(surface: Surface, executor: Executor, consumer: Any?) {}
}

class z_2(target: Any?, kind: Int, payload: Any?)

class G0_2(listener: Any?, info: Any?, kind: Int) : Runnable {
    override fun run() {}
}

class k_2(surface: U.m_2)

class q0_2(@JvmField val h_2: Any?)

class D0_2
