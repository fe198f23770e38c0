// Stand-in for the camera library's listenable result (outside library; members called only).
package pending

import java.util.concurrent.Executor

interface PendingResult {
    fun addListener(executor: Executor, listener: Runnable)
}
