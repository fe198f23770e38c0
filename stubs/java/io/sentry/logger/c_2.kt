// Stand-in for the crash reporter's log batch flusher (outside library; members called only).
package io.sentry.logger

import io.sentry.SentryOptions

class c_2(@JvmField val Y: Processor, @JvmField val V: SentryOptions) {
    interface Processor {
        fun a(timeoutMillis: Long)
    }
}
