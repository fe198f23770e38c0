// Stand-in for the coroutine library's blocking runner (outside library; members called only).
package blocking

import app.tasks.BlockingJobBody

object BlockingCalls {
    fun run(context: Any, body: BlockingJobBody): Any? = null
}
