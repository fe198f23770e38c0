// Stand-ins for the camera library's quirk settings and quirk set (outside library; members called only).
package quirks

import androidx.camera.core.impl.Quirk
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

class QuirkSettings {
    /**
     * Returns detected unchanged; real CameraX settings can force quirks on or off.
     */
    fun shouldEnable(quirk: Class<*>, detected: Boolean): Boolean = detected
}

class QuirkSettingsCache {
    @JvmField val observable = SettingsObservable(QuirkSettings())

    class SettingsObservable(private val value: Any?) {
        fun fetch(): Future<*> = CompletableFuture.completedFuture(value)
    }

    companion object {
        @JvmField val instance = QuirkSettingsCache()
    }
}

class CameraQuirks(private val quirks: List<Quirk>) {
    companion object {
        @JvmStatic
        fun describe(quirks: CameraQuirks): String = quirks.quirks.joinToString(" | ") { it.javaClass.simpleName }
    }
}
