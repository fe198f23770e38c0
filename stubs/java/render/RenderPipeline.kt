// Stand-in for the camera library's GL render pipeline (outside library; members called only).
package render

import chain.FailureCallback
import gl.OutputFormat
import java.util.concurrent.atomic.AtomicBoolean

class RenderPipeline(@JvmField val core: Core) {
    fun submit(task: Runnable, onFailure: FailureCallback) {}

    class Core(@JvmField val owner: Thread, @JvmField val target: Any?) {
        @JvmField val ready = AtomicBoolean()
        @JvmField var format = OutputFormat.DEFAULT

        fun reconfigure(target: Any?) {}
    }
}
