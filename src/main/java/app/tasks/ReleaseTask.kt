package app.tasks

import app.camera.CameraController

/** Camera timeout: ends the session as camera_unavailable. */
class ReleaseTask(val kind: Int, val target: Any?) : Runnable {
    override fun run() {
        (target as CameraController).reportError("camera_unavailable")
    }
}
