// Stand-in for the analytics SDK's replay recorder and its config tasks (outside library; members called only).
package replay.capture

import android.os.Handler
import config.ReplayOptions

class ReplayRecorder(val handler: Handler) {
    companion object {
        @JvmStatic
        fun applyConfig(map: Map<String, Any?>, key: String, apply: (Map<String, Any?>) -> Unit) {
            @Suppress("UNCHECKED_CAST")
            (map[key] as? Map<String, Any?>)?.let(apply)
        }
    }
}

class ClipboardImage(recorder: ReplayRecorder, code: Int) : Runnable {
    override fun run() {
    }
}

class ExceptionStepsHandler(recorder: ReplayRecorder, options: ReplayOptions, code: Int) : (Map<String, Any?>) -> Unit {
    override fun invoke(map: Map<String, Any?>) {
    }
}
