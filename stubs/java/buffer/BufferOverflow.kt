// Stand-in for the coroutine stream library's overflow policy (outside library; type only).
package buffer

enum class BufferOverflow
