// Stand-in for the camera library's quirk-detection input (outside library; members called only).
package inputs

import android.util.Size

class QuirkInput(
    @JvmField val metadata: Any?,
    @JvmField val profileInfo: ProfileInfo,
    private val detected: Collection<*>,
) {
    fun quirks(): Collection<*> = detected
}

interface ProfileInfo {
    fun outputSizes(format: Int): Array<Size>?
}
