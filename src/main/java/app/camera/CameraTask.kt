package app.camera

/**
 * Posted by [CameraController.retryOpen]: if the camera has still not reopened, tries again (which
 * reports camera_taken once the retry window has passed).
 */
class CameraTask(val controller: CameraController, val kind: Int) : Runnable {
    override fun run() {
        if (!controller.released && controller.cameraDevice == null) {
            CameraController.retryOpen(controller)
        }
    }
}
