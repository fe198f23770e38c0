// Stand-in for the crash reporter's Android integrations and entry points (outside library; members called only).
package io.sentry.android.core

import android.app.Activity
import android.view.View
import io.sentry.IScope
import io.sentry.IScopes
import io.sentry.SentryOptions
import io.sentry.protocol.z_2
import io.sentry.util.AutoClosableLock
import java.lang.ref.Reference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class ActivityLifecycleIntegration {
    companion object {
        @JvmField val q0: Any? = null
    }
}

class EnvelopeFileObserverIntegration {
    @JvmField val X = AutoClosableLock()
    @JvmField var W = false

    fun e(scopes: IScopes, options: SentryOptions, path: String?) {}
}

class FeedbackShakeIntegration {
    @JvmField var Y: Reference<*>? = null
    @JvmField var W: Any? = null
    @JvmField var X = false

    fun e(activity: Activity): Boolean = false
}

class SystemEventsBreadcrumbsIntegration {
    @JvmField var W: Any? = null

    fun o(receiver: Any?) {}
}

class SentryPerformanceProvider {
    companion object {
        @JvmField val Z: Any? = null
    }
}

object SentryAndroid {
    fun b(flag: AtomicBoolean, scope: IScope) {}
}

object InternalSentrySdk {
    fun f(ref: AtomicReference<Any?>, scope: IScope) {}
}

class ScreenshotEventProcessor {
    fun a(activity: Activity): Any? = null
}

object ViewHierarchyEventProcessor {
    fun b(view: View): z_2 = z_2()

    fun a(view: View, node: z_2, exporters: List<*>) {}
}
