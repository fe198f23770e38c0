// Stand-in for the session replay's root view tracker (outside library; members called only).
package io.sentry.android.replay

import android.view.View
import io.sentry.util.AutoClosableLock

class RootViewsSpy {
    @JvmField val V = AutoClosableLock()
    @JvmField val X: MutableCollection<View> = ArrayList()
}
