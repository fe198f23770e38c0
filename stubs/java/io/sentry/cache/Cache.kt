// Stand-in for the crash reporter's scope cache (outside library; members called only).
package io.sentry.cache

import io.sentry.SentryOptions
import java.io.File

class PersistingScopeObserver(@JvmField val a: SentryOptions)

class a_2(@JvmField val U: SentryOptions)

object b_2 {
    fun b(name: String, options: SentryOptions): File? = null
}
