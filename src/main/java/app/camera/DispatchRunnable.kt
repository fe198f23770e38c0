package app.camera

import app.daldaro.hotspot.HotspotChannel
import app.daldaro.hotspot.HotspotPeer
import app.daldaro.hotspot.PeerStore
import io.flutter.plugin.common.a_2

/**
 * Runs one of a few small posted actions; [kind] selects how [first] and [second] are cast.
 */
class DispatchRunnable(
    private val first: Any?,
    private val kind: Int,
    private val second: Any?,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // Saves the hotspot keys decoded by setKeys; runs on HotspotChannel.EXECUTOR.
            3 -> PeerStore((first as HotspotChannel).appContext).savePeers(second as ArrayList<HotspotPeer>)
            // Delivers a record to the result on the main looper.
            28 -> (first as a_2).c(second)
            // Reports an exception to the result on the main looper.
            29 -> (second as a_2).b("error", (first as Exception).message, null)
            // Kind 10 comes from the crash reporter's shake-to-report form, which is not shown.
            else -> {}
        }
    }
}
