// Stand-ins for the camera library's surface processor, its outputs and GL renderer (outside library; members called only).
package camera.processing

import android.view.Surface
import java.util.concurrent.atomic.AtomicBoolean

class ProcessorOutput {
    fun close() {}
}

class SingleSurfaceProcessor(@JvmField val renderer: GlRenderer) {
    @JvmField val outputSurfaces: MutableMap<ProcessorOutput, Surface> = LinkedHashMap()
}

class GlRenderer {
    @JvmField val initialized = AtomicBoolean()
    @JvmField var glThread: Thread? = null

    fun removeOutputSurface(surface: Surface, unregister: Boolean) {}
}
