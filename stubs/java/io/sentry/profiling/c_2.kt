// Stand-in for the crash reporter's profiling result (outside library; members called only).
package io.sentry.profiling

enum class c_2 { NOT_RECORDED }
