// Stand-in for the crash reporter's options (outside library; members called only).
package io.sentry

import io.sentry.protocol.SentryId

class SentryOptions {
    lateinit var logger: ILogger
    @JvmField var maxAttachmentSize = 0L
    @JvmField var maxBreadcrumbs = 0
    @JvmField var shutdownTimeoutMillis = 0L
    lateinit var threadChecker: ThreadChecker
    lateinit var replayController: ReplayController
    lateinit var continuousProfiler: ContinuousProfiler

    fun getFeedbackOptions(): SentryFeedbackOptions = SentryFeedbackOptions()

    fun retrieveParsedDsn(): Dsn = Dsn()

    fun getRelease(): String? = null

    fun getEnvironment(): String? = null

    fun getEffectiveOrgId(): String? = null

    fun getSerializer(): Any? = null

    class Dsn {
        @JvmField val b = ""
    }

    interface ThreadChecker {
        fun c(): Boolean
    }

    interface ReplayController {
        fun onAppSessionEnded()
    }

    interface ContinuousProfiler {
        fun close(isTerminating: Boolean)
    }
}

class SentryFeedbackOptions {
    @JvmField val x = Shake()
    @JvmField val v: CharSequence = ""
    @JvmField val u: CharSequence = ""

    class Shake {
        fun isOnShakeEnabled(): Boolean = false
    }
}

class PropagationContext {
    @JvmField val e = Baggage()
    @JvmField val a = SentryId()

    class Baggage {
        @JvmField var f = true
        @JvmField var c: Any? = null

        fun d(key: String, value: String?) {}
    }
}
