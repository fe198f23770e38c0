// Stand-ins for the coroutine stream library's buffer (outside library; members called only).
package stream

import kotlinx.coroutines.channels.BufferOverflow

interface BufferSink

open class AbstractBuffer(replay: Int, extraBufferCapacity: Int, overflow: BufferOverflow) {
    @JvmField var buffer: Array<Any?>? = null
    @JvmField var head: Long = 0
    @JvmField var size: Int = 0

    fun firstIndex(): Long = head

    fun writeLast(value: Any?) {
    }
}
