// Stand-in for a crash reporter helper under its minified name (outside library; members called only).
package io.sentry.hints

object j_2 {
    fun j(task: Any?) {}
}
