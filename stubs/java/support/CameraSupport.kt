// Stand-ins for the camera library's discard hook, future resolver and direct executor (outside library; members called only).
package support

import app.future.CompleterHandler
import app.future.FutureCompleter
import futures.CompletedFuture
import java.util.concurrent.Executor
import pending.PendingResult

object DiscardHook {
    @JvmStatic fun run() {}
}

object ResolverFutures {
    @JvmStatic
    fun create(handler: CompleterHandler): PendingResult {
        handler.attach(FutureCompleter())
        return CompletedFuture()
    }
}

object DirectExecutors {
    @JvmStatic fun get(): Executor = Executor { it.run() }
}
