// Stand-in for the analytics SDK's queue-file builder (outside library; members called only).
package support

import events.EventQueue
import java.io.File

class QueueFile(file: File) {
    var legacy = false

    fun build(): EventQueue = EventQueue()
}
