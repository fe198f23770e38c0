// Stand-in for the crash reporter's rate limiter and its observer (outside library; members called only).
package io.sentry.transport

import java.util.concurrent.CopyOnWriteArrayList

class RateLimiter {
    @JvmField val X = CopyOnWriteArrayList<Any?>()
}

interface m_2 {
    fun onRateLimitChanged(limiter: RateLimiter)
}
