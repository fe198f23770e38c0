package app.camera

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.view.Surface

/** Starts the repeating request once the session is configured; [preview] records the target set used. */
class CaptureSessionCallback(
    val controller: CameraController,
    val preview: Surface?,
    val camera: CameraDevice,
) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        // A session for a released controller or an older device is closed at once.
        if (controller.released || controller.cameraDevice !== camera) {
            session.close()
            return
        }
        controller.captureSession = session
        controller.firstFailureTimeMs = 0L
        controller.startRepeatingRequest()
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        if (controller.released || controller.cameraDevice !== camera) return
        // Retried once without the preview target, as startRepeatingRequest does.
        if (preview != null) {
            controller.previewSurface = null
            controller.createCaptureSession(camera)
        } else {
            controller.reportError("camera_unavailable")
        }
    }
}
