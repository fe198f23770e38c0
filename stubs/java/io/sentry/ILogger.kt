// Stand-in for the crash reporter's logger and log levels (outside library; members called only).
package io.sentry

interface ILogger {
    fun F(level: SentryLevel, message: String, throwable: Throwable?)

    fun o(level: SentryLevel, message: String, vararg args: Any?)
}

enum class SentryLevel { WARNING, INFO, ERROR }
