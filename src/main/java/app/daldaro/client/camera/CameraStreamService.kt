package app.daldaro.client.camera

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Handler
import android.os.IBinder
import app.camera.CameraController
import app.camera.CameraStateRelay
import app.camera.ResultCallback
import app.capture.DispatchFunction
import app.daldaro.device.NotificationHelper
import app.tasks.TaskRunner

/**
 * Foreground camera service: ARM holds the foreground for a START that should follow, START runs a
 * [CameraController] streaming H.264 to [CameraFrameSink], TORCH switches the back camera's torch.
 */
class CameraStreamService : Service() {
    companion object {
        /** Receives the status a session ends with; set by MainActivity. */
        @JvmField
        var statusCallback: ((String) -> Unit)? = null
    }

    var captureSession: CameraController? = null
    private var label = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra("label")?.let { label = it }
        NotificationHelper.startForeground(this, 3081, label, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA)
        when (intent?.action) {
            // An armed service that gets no START within 30 s stops.
            "app.daldaro.client.camera.ARM" -> if (captureSession == null) {
                Handler(mainLooper).postDelayed(TaskRunner(25, this), 30_000L)
            }
            "app.daldaro.client.camera.START" -> start(intent.getStringExtra("facing"))
            "app.daldaro.client.camera.TORCH" -> captureSession?.run {
                flashEnabled = intent.getBooleanExtra("on", false)
                handler.post { startRepeatingRequest() }
            }
        }
        return START_NOT_STICKY
    }

    private fun start(facing: String?) {
        captureSession?.release()
        captureSession = null
        val id = CameraFrameSink.INSTANCE.open()
        if (id == 0L) {
            statusCallback?.invoke("camera_unavailable")
            shutDown()
            return
        }
        val main = Handler(mainLooper)
        // Errors come from the camera thread; the channel and the service are handled on the main
        // thread. A later START's controller is not shut down by this one's error.
        lateinit var controller: CameraController
        controller = CameraController(this, id, if (facing == "front") 1 else 2, DispatchFunction { status ->
            main.post {
                statusCallback?.invoke(status)
                if (captureSession == null || captureSession === controller) shutDown()
            }
        })
        val camId = controller.findCameraIdByFacing(controller.facing) ?: return controller.reportError("camera_unavailable")
        controller.cameraId = camId
        val size = controller.chooseOutputSize(camId)
        if (runCatching { controller.configureEncoder(size) }.isFailure) return controller.reportError("camera_unavailable")
        controller.previewSurface = NotificationHelper.preview
        controller.previewSize = size
        controller.frameListener = ResultCallback { w, h, r, m ->
            main.post {
                NotificationHelper.previewListener?.invoke(
                    mapOf("width" to w, "height" to h, "rotation" to r, "mirrored" to m)
                )
            }
        }
        // The first geometry tells the preview the encoder size, sensor rotation and mirroring.
        controller.notifyFrameListener()
        controller.registerThermalListener()
        captureSession = controller
        try {
            controller.cameraManager.openCamera(camId, CameraStateRelay(controller), controller.handler)
        } catch (e: SecurityException) {
            controller.reportError("permission_denied")
        }
    }

    fun shutDown() {
        captureSession?.release()
        captureSession = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        captureSession?.release()
        captureSession = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
