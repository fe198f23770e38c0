// Stand-in for the crash reporter's NDK scope observer (outside library; members called only).
package io.sentry.android.ndk

class d_2(@JvmField val b: Any)
