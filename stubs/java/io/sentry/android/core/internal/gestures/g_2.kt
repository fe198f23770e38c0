// Stand-in for the crash reporter's gesture listener (outside library; members called only).
package io.sentry.android.core.internal.gestures

import io.sentry.ITransaction

class g_2 {
    @JvmField var e: ITransaction? = null
}
