// Stand-in for the analytics SDK's replay client (outside library; members called only).
package session

class ReplayClient {
    fun isSessionReplayActive(): Boolean = false
}
