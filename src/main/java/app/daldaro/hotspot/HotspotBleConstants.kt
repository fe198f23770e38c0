/*
 * Holds the fixed identifiers for the hotspot BLE pairing path and a hex decoder that PeerStore
 * uses to turn each stored key string back into 32 bytes.
 */
package app.daldaro.hotspot

import java.util.UUID

object HotspotBleConstants {
    /** Service UUID for the hotspot BLE pairing path. */
    val SERVICE_UUID: UUID = UUID.fromString("11931dc1-eba4-448c-9b71-bd2ebedc887d")

    /** Protocol tag bytes for the hotspot BLE pairing path. */
    val PROTOCOL_TAG: ByteArray = "daldaro/hotspot-ble/v1".toByteArray(Charsets.US_ASCII)

    /** 64-hex-char string → 32 raw bytes. Null when malformed. */
    fun decodeHex(hex: String): ByteArray? {
        if (hex.length != 64) return null
        return runCatching {
            // Each character pair is parsed in base 16, so "ff" gives 255 and then byte -1; a
            // non-hex pair throws inside runCatching and the result is null.
            ByteArray(32) { i -> hex.substring(i * 2, i * 2 + 2).toInt(16).toByte() }
        }.getOrNull()
    }
}
