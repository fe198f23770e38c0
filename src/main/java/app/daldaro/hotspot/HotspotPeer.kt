/*
 * A value type for one paired hotspot; two peers are equal when peer id, label and key contents
 * all match, not when they are the same array.
 */
package app.daldaro.hotspot

/**
 * A paired laptop hotspot. [keyBytes] is the 32-byte symmetric key,
 * [peerId] identifies the laptop and [label] is its display name.
 */
internal class HotspotPeer(
    val keyBytes: ByteArray,
    val peerId: String,
    val label: String,
) {
    override fun equals(other: Any?): Boolean =
        other is HotspotPeer &&
            other.peerId == peerId &&
            other.label == label &&
            other.keyBytes.contentEquals(keyBytes)

    /**
     * Hashes only peerId, which still agrees with equals because equal peers always share it.
     */
    override fun hashCode(): Int = peerId.hashCode()

    override fun toString(): String = "HotspotLaptop($peerId)"
}
