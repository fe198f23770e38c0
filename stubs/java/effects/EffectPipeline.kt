// Stand-in for the camera library's effect pipeline (outside library; members called only).
package effects

import chain.FailureCallback

class EffectPipeline {
    fun submit(task: Runnable, onFailure: FailureCallback) {}
}
