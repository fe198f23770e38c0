// Stand-ins for the camera library's metadata reader, holders and availability types (outside library; members called only).
package app.events

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import java.util.function.Supplier

interface CameraCharacteristicsReader {
    operator fun <T> get(key: CameraCharacteristics.Key<T>): T?
}

class ServiceHolder(@JvmField val supplier: Supplier<Any?>, @JvmField val scope: Any?)

class AvailabilityListener : CameraManager.AvailabilityCallback()

class CameraSession(@JvmField val manager: CameraManager)

class CaptureEvent
