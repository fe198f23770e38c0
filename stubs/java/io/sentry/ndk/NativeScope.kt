// Stand-in for the crash reporter's native scope (outside library): a plain no-op, not native.
package io.sentry.ndk

object NativeScope {
    fun nativeClearAttachments() {}
}
