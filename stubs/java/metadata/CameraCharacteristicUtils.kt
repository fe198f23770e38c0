// Stand-in for the camera library's characteristics helper (outside library; members called only).
package metadata

import android.hardware.camera2.CameraCharacteristics
import app.events.CameraCharacteristicsReader

object CameraCharacteristicUtils {
    @JvmStatic
    fun isLegacyDevice(metadata: Any?): Boolean =
        (metadata as? CameraCharacteristicsReader)?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) ==
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
}
