// Stand-in for the analytics SDK's minified logging helpers (outside library; members called only).
package J

object Hashing {
    fun logError(message: String, error: Throwable, suffix: Char, logger: Any?) {
    }
}

object f_2 {
    fun y(message: String, error: Throwable, suffix: Char, logger: Any?) {
    }
}
