// Stand-in for the session replay's capture strategies (outside library; members called only).
package io.sentry.android.replay.capture

import io.sentry.SentryOptions
import io.sentry.protocol.SentryId
import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

open class d_2(@JvmField val a: SentryOptions, @JvmField val e: ExecutorService) {
    @JvmField var i: Closeable? = null
    @JvmField val l = AtomicLong()
    @JvmField val n_2 = b_2(this)
    @JvmField val m = b_2(this)

    fun k(value: Any?) {}

    fun f(): SentryId = SentryId.EMPTY_ID
}

class q_2(a: SentryOptions, e: ExecutorService) : d_2(a, e)

class b_2(@JvmField val b: d_2) {
    @JvmField val a = AtomicReference<Any?>()
    @JvmField var c: Any? = null
}

class a_2(previous: Any?, current: Any?, property: Any?, kind: Int) : () -> Unit {
    override fun invoke() {}
}
