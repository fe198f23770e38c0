package relay

import kotlinx.coroutines.channels.BufferOverflow
import stream.AbstractBuffer
import stream.BufferSink

class SlotBuffer(

    replay: Int,

    extraBufferCapacity: Int,

    overflowPolicy: BufferOverflow

) : AbstractBuffer(replay, extraBufferCapacity, overflowPolicy), BufferSink {

    // Adds value to the last replayed slot and writes the sum back.
    fun add(value: Int) {

        synchronized(this) {

            val slots = buffer!!

            // Reduces to firstIndex() + size - 1, then masked; the mask wraps correctly only for
            // power-of-two slot counts (firstIndex 5, size 3, 8 slots gives 7).
            val index = (head + (firstIndex() + size - head).toInt() - 1L).toInt() and (slots.size - 1)

            // Throws ClassCastException unless the slot holds a Number.
            writeLast((slots[index] as Number).toInt() + value)

        }

    }

}
