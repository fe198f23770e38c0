/*
 * Keeps the iv bytes and the ciphertext bytes together as one immutable pair.
 */
package vault

data class ParsedBlob(
  @JvmField val iv: ByteArray,
  @JvmField val ciphertext: ByteArray,
)
