package app.daldaro.device

import android.util.Log
import core.Failure

/** Logs failures that the caller swallows; toFailure also wraps the throwable as a result. */
object ErrorLogger {
    @JvmStatic
    fun toFailure(th: Throwable): Any {
        log(th)
        return Failure(th)
    }

    @JvmStatic
    fun log(th: Throwable) {
        Log.w("ErrorLogger", th)
    }
}
