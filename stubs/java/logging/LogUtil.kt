// Stand-in for the analytics SDK's logging helpers (outside library; members called only).
package logging

object LogUtil {
    fun logFailure(message: String, error: Throwable, suffix: Char, logger: Any?) {
    }
}

class SdkLogger {
    fun log(message: String) {
    }
}
