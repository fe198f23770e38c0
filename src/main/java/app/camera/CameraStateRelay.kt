/*
 * Relays CameraDevice.StateCallback events in one of two modes chosen by the constructor. With a
 * controller, an opened device is stored and given a capture session unless the controller is
 * released, and disconnects or errors close the device and then retry or report an error, but only
 * for the current device. Without one, each event is passed to every StateCallback in the target
 * CallbackList, in list order.
 */
package app.camera

import android.hardware.camera2.CameraDevice
import app.callbacks.CallbackList

/**
 * Camera device state callback with two roles. With [kind] 0 it drives the
 * [CameraController] in [target]; with [kind] 1 it forwards every event to the
 * callbacks of the [CallbackList] set as [target].
 */
class CameraStateRelay private constructor(val kind: Int, var target: Any?) : CameraDevice.StateCallback() {

    constructor() : this(1, null)

    constructor(controller: CameraController) : this(0, controller)

    override fun onOpened(camera: CameraDevice) {
        when (kind) {
            0 -> {
                // A camera that opens after release is closed at once rather than kept.
                if ((target as CameraController).released) {
                    camera.close()
                } else {
                    val controller = target as CameraController
                    controller.cameraDevice = camera
                    controller.createCaptureSession(camera)
                }
            }
            else -> {
                for (listener in (target as CallbackList).callbacks as List<CameraDevice.StateCallback>) {
                    listener.onOpened(camera)
                }
            }
        }
    }

    override fun onDisconnected(camera: CameraDevice) {
        when (kind) {
            0 -> {
                val controller = target as CameraController
                runCatching { camera.close() }
                // Events from a device that was already replaced, as after a facing switch, are
                // ignored.
                if (controller.cameraDevice == camera) {
                    CameraController.retryOpen(controller)
                }
            }
            else -> {
                for (listener in (target as CallbackList).callbacks as List<CameraDevice.StateCallback>) {
                    listener.onDisconnected(camera)
                }
            }
        }
    }

    override fun onError(camera: CameraDevice, error: Int) {
        when (kind) {
            0 -> {
                val controller = target as CameraController
                runCatching { camera.close() }
                val current = controller.cameraDevice
                // A null current device also counts, since an error can arrive before onOpened
                // stored the device.
                if (current == null || current == camera) {
                    when (error) {
                        // Busy cameras go through retryOpen's 6 s window; a disabled camera
                        // reports permission_denied.
                        CameraDevice.StateCallback.ERROR_CAMERA_IN_USE,
                        CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> CameraController.retryOpen(controller)
                        CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> controller.reportError("permission_denied")
                        else -> controller.reportError("camera_unavailable")
                    }
                }
            }
            else -> {
                for (listener in (target as CallbackList).callbacks as List<CameraDevice.StateCallback>) {
                    listener.onError(camera, error)
                }
            }
        }
    }

    override fun onClosed(camera: CameraDevice) {
        when (kind) {
            1 -> {
                for (listener in (target as CallbackList).callbacks as List<CameraDevice.StateCallback>) {
                    listener.onClosed(camera)
                }
            }
            else -> super.onClosed(camera)
        }
    }
}
