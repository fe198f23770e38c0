// Stand-in for the crash reporter's Flutter plugin (outside library; members called only).
package io.sentry.flutter

import io.sentry.IScope

class SentryFlutterPlugin {
    companion object {
        fun a(): Any? = null

        fun b(): Any? = null

        fun c(key: String, value: Any?, scope: IScope) {}

        fun e(callbacks: SafeReplayRecorderCallbacks): Any? = null
    }
}

class SafeReplayRecorderCallbacks
