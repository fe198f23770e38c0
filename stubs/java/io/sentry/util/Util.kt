// Stand-in for the crash reporter's utilities (outside library; members called only).
package io.sentry.util

import io.sentry.ILogger

object a_2 {
    fun t(throwable: Throwable) {}
}

interface f_2 {
    fun e(): Any?
}

object g_2 {
    fun z(className: String, logger: ILogger): Any? = null

    fun r(format: Any?, size: Any?, useCase: Any?): Any? = null
}
