// Stand-in for a library's cancellation helper (outside library; members called only).
package async

object AsyncUtils {
    fun cancel(target: Any?) {
    }
}
