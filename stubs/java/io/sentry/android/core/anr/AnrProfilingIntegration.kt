// Stand-in for the crash reporter's ANR profiling integration (outside library; members called only).
package io.sentry.android.core.anr

class AnrProfilingIntegration {
    @JvmField var Y = 0L
}
