// Stand-in for the analytics SDK's view recorder and its capture types (outside library; members called only).
package app.replay.tasks

import android.view.View
import android.view.ViewTreeObserver
import config.SdkOptions
import recording.CaptureSession
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class ViewRecorder {
    val config = SdkOptions()

    fun capture(view: View, session: CaptureSession): CaptureResult2? = null

    fun collectRects(view: View, tracker: RectChangeTracker) {
    }

    companion object {
        @JvmStatic
        fun observeView(
            view: View,
            recorder: ViewRecorder,
            changed: Ref.BooleanRef,
            observers: ArrayList<WeakReference<ViewTreeObserver>>,
        ) {
        }
    }
}

class CaptureResult2 {
    val anchor: Any? = null
}

interface CustomViewChangeProbe : () -> Boolean
