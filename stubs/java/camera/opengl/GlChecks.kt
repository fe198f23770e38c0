// Stand-in for the camera library's GL state checks (outside library; members called only).
package camera.opengl

import java.util.concurrent.atomic.AtomicBoolean

object GlChecks {
    @JvmStatic fun checkInitialized(initialized: AtomicBoolean, expected: Boolean) {}
    @JvmStatic fun checkGlThread(thread: Thread?) {}
}
