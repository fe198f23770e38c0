/*
 * Wraps the screen width, height, name and timestamp given at construction into one meta event and
 * sends it to capture when invoked.
 */
package replay.capture

import com.brimelio.internal.replay.RRMetaEvent
import com.brimelio.internal.replay.capture

class MetaEventTask(
    private val replay: ReplayRecorder,
    private val width: Int,
    private val height: Int,
    private val screenName: String,
    private val timestamp: Long,
) : () -> Unit {
    override fun invoke() {
        val metaEvent =
            RRMetaEvent(
                width = width,
                height = height,
                timestamp = timestamp,
                screenName = screenName,
            )

        // The single event is wrapped in a mutable list because capture is an extension on a list
        // of events.
        mutableListOf(metaEvent).capture()
    }
}
