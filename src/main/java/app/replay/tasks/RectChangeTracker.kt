package app.replay.tasks

import android.graphics.Point
import android.graphics.Rect
import recording.CaptureScratch

/** Collects view rects for one recording and tracks whether they differ from a previous recording. */
class RectChangeTracker(val hasChanges: Boolean, customViewChanged: CustomViewChangeProbe?) {
    /**
     * Filled only while previousRects is null. In comparing mode, nothing is stored.
     */
    val rects = ArrayList<Rect>()
    val scratchRect = Rect()
    val scratchPoint = Point()
    val location = IntArray(2)
    val helper = CaptureScratch()
    var previousRects: List<Rect>? = null
    var cursor = 0
    var dirty: Boolean = false
    var changed: Boolean = false

    // Optional probe that reports changes the rects do not show.
    val customViewChanged: Function0<*>? = customViewChanged
    var callbackChanged: Boolean = false

    /**
     * With no arguments, hasChanges is true and there is no probe.
     */
    constructor() : this(true, null)

    fun addRect(rect: Rect) {
        // Without a previous recording the rect is stored; otherwise it is compared in visiting order.
        val previous = previousRects
        if (previous == null) {
            // Stores a copy, so later changes to the passed rect do not alter the stored one.
            rects.add(Rect(rect))
            return
        }
        // For example, with previous [A, B], visiting A then C marks changed, and so does any rect
        // past the end of previous. Visiting fewer rects does not mark changed.
        if (cursor < previous.size && previous[cursor++] == rect) {
            return
        }
        changed = true
    }

    fun hasChanged(): Boolean {
        val probe = customViewChanged
        // Once the probe reports a change, callbackChanged stays true for later calls.
        if (probe != null && probe.invoke() as Boolean) {
            callbackChanged = true
        }
        return dirty || changed || callbackChanged
    }
}
