// Stand-ins for the camera library's camera registry, camera handle and image-reader callbacks (outside library; members called only).
package imaging

import futures.CompletedFuture
import pending.PendingResult

class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val cameras: MutableMap<Any?, Any?> = LinkedHashMap()
    @JvmField var deinitFuture: PendingResult? = null
    @JvmField val releasingCameras: MutableCollection<Any?> = HashSet()
    @JvmField var deinitCompleter: app.future.FutureCompleter? = null
}

class CameraHandle {
    fun release(): PendingResult = CompletedFuture.EMPTY
}

interface ImageAvailableListener {
    fun onImageAvailable(source: ImageSource)
}

interface ImageSource {
    fun acquireLatestImage(): AutoCloseable?
}
