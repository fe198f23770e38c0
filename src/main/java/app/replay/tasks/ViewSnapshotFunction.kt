/*
 * Collects the view's rects into a new RectChangeTracker only if the view size still matches and
 * the session's pending capture still belongs to this result.
 */
package app.replay.tasks

import android.view.View
import recording.CaptureSession

class ViewSnapshotFunction(
    private val view: View,
    private val expectedWidth: Int,
    private val expectedHeight: Int,
    private val session: CaptureSession,
    private val result: CaptureResult2,
    private val recorder: ViewRecorder,
) : Function0<Any?> {
    override fun invoke(): Any? {
        if (view.width != expectedWidth || view.height != expectedHeight) {
            return null
        }
        val rectTracker = RectChangeTracker()
        val currentAnchor = result.anchor
        var anchorStale = false
        synchronized(session.lock) {
            anchorStale = session.pending?.anchor != currentAnchor
            if (anchorStale || session.pending?.cancelled == true || session.stopped) {
                anchorStale = true
            }
        }
        if (!anchorStale) {
            recorder.collectRects(view, rectTracker)
        }
        // A stale capture still returns a tracker, just with no rects collected, while a size
        // change returns null.
        return rectTracker
    }
}
