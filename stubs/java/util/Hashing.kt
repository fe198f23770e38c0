// Stand-in for the analytics SDK's logging helper (outside library; members called only).
package util

object Hashing {
    fun logFailure(message: String, error: Throwable, suffix: Char, logger: Any?) {
    }
}
