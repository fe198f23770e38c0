// Stand-in for the analytics SDK's recording session types (outside library; members called only).
package recording

import android.view.View
import android.view.ViewTreeObserver

class CaptureSession {
    val lock = Any()
    var pending: PendingCapture? = null
    var stopped = false

    fun releaseAnchor(anchor: Any?) {
    }

    class PendingCapture {
        val anchor: Any? = null
        val cancelled = false
    }
}

class CaptureScratch

class FirstDrawListener(view: View, onDrawn: Runnable) : ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
    }
}

enum class ColorFormat { RGB_565, ARGB_8888 }
