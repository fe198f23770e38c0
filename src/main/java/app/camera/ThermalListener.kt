package app.camera

import android.os.PowerManager

/** Drops the capture to 15 fps while the device is severely hot, and back to 30 fps after. */
class ThermalListener(val kind: Int, val target: Any?) : PowerManager.OnThermalStatusChangedListener {
    override fun onThermalStatusChanged(status: Int) {
        val controller = target as CameraController
        val low = status >= PowerManager.THERMAL_STATUS_SEVERE
        if (low != controller.lowFrameRate) {
            controller.lowFrameRate = low
            controller.handler.post { controller.startRepeatingRequest() }
        }
    }
}
