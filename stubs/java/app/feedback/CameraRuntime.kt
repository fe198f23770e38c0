// Stand-ins for the camera library's runtime, image collector and event listener (outside library; members called only).
package app.feedback

import imaging.CameraRegistry
import imaging.ImageSource
import java.util.concurrent.Executor

class CameraRuntime(
    @JvmField val coordinator: Coordinator,
    @JvmField val cacheHolder: Lazy<*>,
    @JvmField val cameraRepository: CameraRegistry,
    @JvmField val executor: Executor,
) {
    fun interface Coordinator {
        fun shutdown()
    }
}

class ImageCollector {
    @JvmField val lock = Any()
    @JvmField var imagesProduced = 0

    fun sendRequest(source: ImageSource) {}
}

interface Listener {
    fun onEvent(event: Event)
}

class Event
