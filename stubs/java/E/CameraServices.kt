// Stand-ins for small camera library service types (outside library; members called only).
package E

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class d_2

class s0_2

class C0_2 {
    fun a() {}
}

class v0_2 {
    fun b(request: N0_2) {}
}

class t_2(@JvmField val a: Any)

class r_2(@JvmField val V: ExecutorService) : Executor {
    @JvmField val U = Any()

    override fun execute(command: Runnable) = V.execute(command)
}
