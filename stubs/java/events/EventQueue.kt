// Stand-in for the analytics SDK's on-disk event queue (outside library; members called only).
package events

class EventQueue {
    val size: Int = 0

    fun remove() {
    }

    fun close() {
    }
}

class QueueFileIterator(queue: EventQueue) : Iterator<ByteArray> {
    override fun hasNext(): Boolean = false

    override fun next(): ByteArray = throw NoSuchElementException()
}
