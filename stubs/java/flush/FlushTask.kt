// Stand-in for a library's flush task (outside library; members called only).
package flush

class FlushTask {
    @JvmField var flushRequested: Boolean = false

    fun process() {
    }
}
