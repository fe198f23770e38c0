// Stand-in for the analytics SDK's executor and file helpers (outside library; members called only).
package app.daldaro.device

import java.io.File
import java.util.concurrent.Executor

object ExecutorHelper {
    fun submit(executor: Any?, task: Runnable) {
        (executor as Executor).execute(task)
    }

    fun exists(file: File, owner: Any?): Boolean = file.exists()

    fun delete(file: File, owner: Any?) {
        file.delete()
    }
}
