// Stand-in for the camera library's capture-callback wrapper (outside library; members called only).
package camera

import android.hardware.camera2.CameraCaptureSession

class CaptureCallbackWrapper(@JvmField val callback: CameraCaptureSession.CaptureCallback)
