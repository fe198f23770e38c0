// Stand-in for the crash reporter's module loader (outside library; members called only).
package io.sentry.internal.modules

class e_2 {
    fun a() {}
}
