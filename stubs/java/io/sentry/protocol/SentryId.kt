// Stand-in for the crash reporter's protocol types: ids and view hierarchy (outside library; members called only).
package io.sentry.protocol

class SentryId {
    companion object {
        @JvmField val EMPTY_ID = SentryId()
    }
}

class y_2(type: String, windows: List<z_2>)

class z_2
