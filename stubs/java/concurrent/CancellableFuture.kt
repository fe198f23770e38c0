// Stand-in for the analytics SDK's cancellable future (outside library; members called only).
package concurrent

interface CancellableFuture {
    fun cancel(mayInterruptIfRunning: Boolean): Boolean
}
