// Stand-in for the crash reporter's background task wrapper (outside library): kind 16 runs its payload function.
package tasks

class ReleaseTask(private val kind: Int, private val payload: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        if (kind == 16) (payload as () -> Any?)()
    }
}
