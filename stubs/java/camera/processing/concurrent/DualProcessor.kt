// Stand-in for the camera library's dual-stream surface processor (outside library; members called only).
package camera.processing.concurrent

import android.view.Surface
import camera.processing.GlRenderer
import camera.processing.ProcessorOutput

class DualProcessor(@JvmField val renderer: GlRenderer) {
    @JvmField val outputSurfaces: MutableMap<ProcessorOutput, Surface> = LinkedHashMap()
}
