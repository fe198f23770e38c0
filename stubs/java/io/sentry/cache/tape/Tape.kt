// Stand-in for the crash reporter's file-backed queues (outside library; members called only).
package io.sentry.cache.tape

import java.io.File
import java.io.RandomAccessFile

interface e_2

class b_2 : e_2

class c_2(queue: g_2, converter: Any?) : e_2

class g_2(file: File, raf: RandomAccessFile, maxElements: Int, forceLegacy: Boolean) {
    companion object {
        fun s(file: File, forceLegacy: Boolean): RandomAccessFile = RandomAccessFile(file, "rwd")
    }
}
