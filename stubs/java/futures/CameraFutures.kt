// Stand-ins for the camera library's future helpers (outside library; members called only).
package futures

import java.util.concurrent.Executor
import pending.PendingResult

interface CompleterCallback {
    fun init(completer: FutureCompleter): Any
}

class FutureCompleter

interface AsyncTransform {
    fun apply(input: Any?): PendingResult?
}

class CompletedFuture : PendingResult {
    override fun addListener(executor: Executor, listener: Runnable) {
        executor.execute(listener)
    }

    companion object {
        @JvmField val EMPTY: PendingResult = CompletedFuture()
    }
}

object FutureLinks {
    @JvmStatic
    fun propagate(cancel: Boolean, source: PendingResult, completer: app.future.FutureCompleter, executor: Executor) {}
}
