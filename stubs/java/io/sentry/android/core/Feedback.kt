// Stand-in for the crash reporter's feedback form pieces (outside library; members called only).
package io.sentry.android.core

import android.content.Context
import android.net.Uri
import io.sentry.ITransaction
import io.sentry.Scope
import io.sentry.SentryFeedbackOptions

class e_2(@JvmField val U: Any?, @JvmField val V: Any?, @JvmField val W: Any?) : Scope.IWithTransaction {
    override fun accept(transaction: ITransaction?) {}
}

class E0_2(@JvmField val context: Context, @JvmField val Y: SentryFeedbackOptions) {
    @JvmField var c0: Uri? = null
}

interface w0_2 {
    fun b()
}
