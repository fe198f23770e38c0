/*
 * Keeps the list of paired hotspots on disk as one encrypted file whose key stays in the Android
 * keystore. On load, the file is split into nonce and ciphertext, decrypted, and parsed as JSON,
 * and bad entries are dropped. On save, the list is turned into JSON and encrypted, creating the
 * keystore key on first use, then written through a temporary file and a rename. An empty list
 * deletes both the file and the key, so both methods depend on keysFile and the alias staying in
 * step.
 */
package app.daldaro.hotspot

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyStore
import java.util.ArrayList
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONArray
import org.json.JSONObject

/**
 * Android Keystore secure-storage for paired laptop hotspots.
 * Each entry is `{peerId, keyBytes, label}` where `keyBytes` is a
 * 32-byte symmetric key. Layout on disk:
 *
 *   <noBackupFilesDir>/hotspot/keys.bin
 *     = AES-GCM(plaintext = utf8(JSON array), key = AndroidKeyStore("app.daldaro.hotspot.keys.v1"))
 *
 * The outer file is `nonce (12) || ciphertext || tag (16)`. Writes go
 * through a same-dir tmp + atomic move to avoid partial files surviving
 * a crash.
 *
 * Key lifecycle: a single AES-256-GCM `SecretKey` lives in the AndroidKeyStore
 * under `KEYSTORE_ALIAS`.
 *
 * Stored under `noBackupFilesDir` so Android's backups skip the file.
 */
internal class PeerStore(context: Context) {
    /**
     * The path includes the hotspot subdirectory, which savePeers creates with mkdirs before it
     * first writes.
     */
    val keysFile: File =
        File(context.applicationContext.noBackupFilesDir, "hotspot/keys.bin")

    companion object {
        // Saving an empty list deletes this entry, so the next non-empty save generates a new key.
        private const val KEYSTORE_ALIAS = "app.daldaro.hotspot.keys.v1"
        private const val GCM_TAG_BITS = 128
        // loadPeers splits the file at this offset, so it must match the length of cipher.iv on
        // encrypt.
        private const val IV_BYTES = 12
        // Bound on both encrypt and decrypt; if it changes, every existing file fails the tag
        // check and loads as empty.
        private val AAD = "daldaro/hotspot-keys/v1".toByteArray(Charsets.US_ASCII)
        // Lives in the companion, so every PeerStore in the process shares this one lock.
        private val LOCK = Any()
    }

    /**
     * Any failure, such as a tag mismatch or a lost keystore key, is caught by getOrElse and
     * reported as no peers.
     */
    fun loadPeers(): List<HotspotPeer> = runCatching {
        synchronized(LOCK) {
            if (!keysFile.exists()) return emptyList()
            val keystore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            val key = keystore.getKey(KEYSTORE_ALIAS, null) as? SecretKey
                ?: return emptyList()
            val blob = Files.readAllBytes(keysFile.toPath())
            // For example, a 12-byte file holds no ciphertext and returns empty; 13 to 27 bytes
            // are too short for the 16-byte tag, so doFinal throws.
            if (blob.size <= IV_BYTES) return emptyList()
            val iv = blob.copyOfRange(0, IV_BYTES)
            val ct = blob.copyOfRange(IV_BYTES, blob.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
                init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(GCM_TAG_BITS, iv))
                updateAAD(AAD)
            }
            val plaintext = cipher.doFinal(ct)
            val json = String(plaintext, Charsets.UTF_8)
            val arr = JSONArray(json)
            plaintext.fill(0) // wipe decrypted key material quickly
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { entry ->
                    val peerId = entry.optString("peer")
                    val keyHex = entry.optString("key")
                    val keyBytes = HotspotBleConstants.decodeHex(keyHex)
                    // An entry with no peer id, or with a key that is not 64 hex characters, is
                    // dropped by mapNotNull rather than failing the whole load.
                    if (peerId.isEmpty() || keyBytes == null) null
                    else HotspotPeer(
                        keyBytes = keyBytes,
                        peerId = peerId,
                        label = entry.optString("label"),
                    )
                }
            }
        }
    }.getOrElse { emptyList() }

    /**
     * Overwrites the stored set with exactly this list; when deleting the key fails on an empty
     * list, the failure is ignored.
     */
    fun savePeers(list: ArrayList<HotspotPeer>) {
        if (list.isEmpty()) {
            keysFile.delete()
            runCatching {
                val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                ks.deleteEntry(KEYSTORE_ALIAS)
            }
            return
        }
        val arr = JSONArray()
        // Each byte becomes two lowercase hex digits, so a 32-byte key gives the 64 characters
        // that decodeHex needs.
        for (p in list) {
            arr.put(
                JSONObject()
                    .put("peer", p.peerId)
                    .put("label", p.label)
                    .put("key", p.keyBytes.joinToString("") { "%02x".format(it) }),
            )
        }
        val plaintext = arr.toString().toByteArray(Charsets.UTF_8)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // Reuses the stored key or, on the first save, generates an AES-256 key that only works
        // with GCM and no padding.
        val key = (ks.getKey(KEYSTORE_ALIAS, null) as? SecretKey) ?: run {
            val gen = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore",
            )
            gen.init(
                KeyGenParameterSpec.Builder(
                    KEYSTORE_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(true)
                    .build(),
            )
            gen.generateKey()
        }
        // No IV is passed because the key requires randomized encryption, so the cipher generates
        // one, which is read back below.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        cipher.updateAAD(AAD)
        val iv = cipher.iv  // 12 bytes for GCM
        val ct = cipher.doFinal(plaintext)
        // Same layout that loadPeers reads: nonce first, then the ciphertext with the 16-byte tag
        // that doFinal appends.
        val blob = iv + ct
        plaintext.fill(0)

        keysFile.parentFile?.mkdirs()
        // The temporary file sits in the same directory, so the move stays on one filesystem,
        // which ATOMIC_MOVE requires.
        val tmp = File(keysFile.parentFile, "keys.bin.tmp")
        // Syncing before the rename means a crash leaves either the old file or the complete new
        // one.
        FileOutputStream(tmp).use { it.write(blob); it.fd.sync() }
        Files.move(
            tmp.toPath(), keysFile.toPath(),
            StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING,
        )
    }
}
