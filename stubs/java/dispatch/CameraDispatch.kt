// Stand-in for a library's posted runnable (outside library; type only).
package dispatch

class CameraDispatch : Runnable {
    override fun run() {
    }
}
