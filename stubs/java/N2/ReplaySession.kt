// Stand-in for the analytics SDK's replay session and its open-state guard (outside library; members called only).
package N2

import O2.SdkClient

class ReplaySession {
    val replayHandler: ReplayHandler? = null

    interface ReplayHandler {
        fun onSessionIdChanged()
    }
}

object SessionGuard {
    fun requireOpen(client: SdkClient) {
    }
}
