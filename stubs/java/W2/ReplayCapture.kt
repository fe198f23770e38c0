// Stand-in for the session-replay SDK's capture callback (outside library; members used only).
package W2

class j_2 {
    fun invoke(bytes: ByteArray?) {}
}
