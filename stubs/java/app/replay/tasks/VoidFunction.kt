// Stand-in for the analytics SDK's small task types (outside library; members called only).
package app.replay.tasks

interface VoidFunction {
    fun invoke()
}

class DelayedStopTask {
    fun runImpl() {
    }
}

interface VoidAction {
    fun invoke()
}
