// Stand-in for the analytics SDK's decor-view drawing types (outside library; members called only).
package replay.drawing

import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import replay.DrawCallback
import replay.LayoutListener
import replay.SnapshotCallback

class DrawState

class ThrottledDrawListener(
    view: View,
    handler: Handler,
    dateProvider: Any?,
    throttleDelayMs: Long,
    onDraw: DrawCallback,
    onSnapshot: SnapshotCallback,
) : ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
    }
}

class DecorViewStatus(drawListener: ThrottledDrawListener, layoutListener: LayoutListener, state: DrawState)
