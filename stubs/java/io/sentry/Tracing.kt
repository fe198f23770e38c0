// Stand-in for the crash reporter's tracer, span, session and profile types (outside library; members called only).
package io.sentry

import java.util.Date

class b1_2

class CompositePerformanceCollector {
    fun d(span: x1_2) {}
}

class TransactionOptions {
    @JvmField var g: Any? = null
    @JvmField var f = false
}

class u1_2 {
    @JvmField var a = false
    @JvmField var b: Any? = null
}

class x1_2 {
    @JvmField var f = false
    @JvmField var b: Any? = null
}

class v1_2 : ITransaction {
    @JvmField var q: CompositePerformanceCollector? = null
    @JvmField val f = u1_2()
    @JvmField val r = TransactionOptions()
    @JvmField val c: List<*> = ArrayList<Any?>()

    fun m() {}

    fun t(status: Any?, timestamp: Any?) {}
}

class y0_2 {
    @JvmField var a: Any? = null
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null
    @JvmField var g: Any? = null
}

class ProfileChunk(a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, f: Any?, options: SentryOptions) {
    @JvmField var e0: Any? = null
}

class Session {
    @JvmField var U: Date? = null
}

class JsonObjectReader {
    fun nextDouble(): Double = 0.0
}
