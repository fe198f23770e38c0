package app.camera

import android.hardware.camera2.CameraManager

/** Reopens the controller's camera as soon as it becomes available again after a loss. */
class CameraAvailabilityCallback(val kind: Int, val target: Any?) : CameraManager.AvailabilityCallback() {
    override fun onCameraAvailable(cameraId: String) {
        val controller = target as CameraController
        if (cameraId != controller.cameraId || controller.released || controller.cameraDevice != null) return
        controller.availabilityRegistered = false
        controller.cameraManager.unregisterAvailabilityCallback(this)
        try {
            controller.cameraManager.openCamera(cameraId, CameraStateRelay(controller), controller.handler)
        } catch (e: SecurityException) {
            controller.reportError("permission_denied")
        }
    }
}
