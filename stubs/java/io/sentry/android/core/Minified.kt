// Stand-in for crash reporter internals under their minified names (outside library; members called only).
package io.sentry.android.core

import io.sentry.ILogger
import io.sentry.IScopes
import io.sentry.util.AutoClosableLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.function.Consumer

class a_2 {
    @JvmField var b0 = 0L
    @JvmField val c0 = AtomicBoolean()
}

class e0_2(@JvmField val Y: IScopes) {
    @JvmField val U = AtomicLong()
    @JvmField var Z = false
}

class I_2

class J_2 {
    @JvmField var X: Boolean? = null

    companion object {
        @JvmField val Y = J_2()
    }
}

class j_2 {
    fun h(flag: Boolean) {}
}

class x_2 {
    fun a(value: Any?, flag: Boolean) {}
}

class n0_2 {
    @JvmField val l0_2 = AutoClosableLock()
    @JvmField val f0 = AtomicBoolean()

    fun i(flag: Boolean) {}
}

class p0_2(profiler: q0_2) : Consumer<Any?> {
    override fun accept(result: Any?) {}
}

class q0_2(@JvmField val a: ILogger) {
    @JvmField val e = Any()
    @JvmField var g: Consumer<Any?>? = null
    @JvmField var i: ResultListener? = null

    interface ResultListener {
        fun a(result: io.sentry.profiling.c_2)
    }
}

class x0_2 {
    @JvmField var c: x0_2? = null
}

class z0_2 {
    @JvmField val h = Queue()

    class Queue {
        @JvmField val a = Pool()
        @JvmField var b: x0_2? = null
        @JvmField var c: Any? = null
        @JvmField var d = 0
        @JvmField var e = 0
    }

    class Pool {
        @JvmField var U: Any? = null
    }
}
