// Stand-ins for the session-replay SDK's capture callback and state (outside library; members used only).
package W2

class j_2 {
    fun invoke(bytes: ByteArray?) {}
}

object CaptureState {
    @JvmField val pendingKeys: MutableSet<String> = HashSet()
}
