// Stand-ins for the camera library's GL output formats and state checks (outside library; members called only).
package gl

import java.util.concurrent.atomic.AtomicBoolean

enum class OutputFormat { DEFAULT, YUV }

object GlChecks {
    @JvmStatic fun checkFlag(flag: AtomicBoolean, expected: Boolean) {}
    @JvmStatic fun checkOwner(owner: Thread) {}
}
