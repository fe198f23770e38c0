/*
 * Keeps a 32-byte random secret per id, encrypted with AES-GCM under a per-id key in the Android
 * Keystore and stored as a 68-byte file under noBackupFilesDir. create makes the secret and key,
 * encrypts the secret with the id as AAD, and writes the blob atomically. load reverses these
 * steps and checks the layout and the length. delete and cleanup remove the key and both files.
 * Failures are thrown from ErrorReporter.report with a KeyErrorCode.
 */
package vault

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.daldaro.device.ErrorReporter
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Arrays
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class Vault(context: Context) {
    val context = context.applicationContext

    /**
     * Returns the new secret. An invalid id fails before anything is made; on any other failure
     * the secret is zeroed and the key and files are removed before the error is thrown.
     */
    fun create(id: String): ByteArray {
        validateId(id)
        val secret = ByteArray(32)
        return try {
            SecureRandom().nextBytes(secret)
            val keyAlias = keyAlias(id)
            val wrappingKey = generateWrappingKey(keyAlias)
            val blob = encryptBlob(secret, wrappingKey, id)
            writeAtomically(vaultFile(id), tempFile(id), blob)
            secret
        } catch (e: VaultException) {
            // A failed creation wipes the secret and removes any partial key or files.
            Arrays.fill(secret, 0, secret.size, 0)
            cleanup(id)
            throw e
        } catch (_: Exception) {
            Arrays.fill(secret, 0, secret.size, 0)
            cleanup(id)
            throw ErrorReporter.report(KeyErrorCode.OPERATION_FAILED)
        }
    }

    fun load(id: String): ByteArray {
        validateId(id)
        return try {
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // The as? cast makes a missing alias and a non-secret entry both MISSING_WRAPPING_KEY;
            // this check runs before the file is read, so a file without its key reports this
            // code, not a read error.
            val key = ks.getKey(keyAlias(id), null) as? SecretKey
                ?: throw ErrorReporter.report(KeyErrorCode.MISSING_WRAPPING_KEY)
            val blob = Files.readAllBytes(vaultFile(id).toPath())
            val parsed = parseBlob(blob)
            val plaintext = Cipher.getInstance("AES/GCM/NoPadding").run {
                // The IV comes from the blob; the 128-bit tag matches the 16 tag bytes inside the
                // 48-byte ciphertext (32 secret bytes + 16).
                init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, parsed.iv))
                // The AAD must equal the one encryptBlob used for this id, so a blob moved into
                // another id's file fails the tag check.
                updateAAD(aad(id))
                doFinal(parsed.ciphertext)
            }
            if (plaintext.size != 32) {
                Arrays.fill(plaintext, 0, plaintext.size, 0)
                throw ErrorReporter.report(KeyErrorCode.CORRUPT_BLOB)
            }
            plaintext
        } catch (e: VaultException) {
            throw e
        } catch (_: AEADBadTagException) {
            throw ErrorReporter.report(KeyErrorCode.CORRUPT_BLOB)
        } catch (_: Exception) {
            throw ErrorReporter.report(KeyErrorCode.OPERATION_FAILED)
        }
    }

    /**
     * Only delete takes LOCK; create, load and cleanup run without it.
     */
    fun delete(id: String): Unit = synchronized(LOCK) {
        validateId(id)
        try {
            val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // Removal is checked again; if the alias is still there, OPERATION_FAILED is thrown
            // and both files are left in place.
            if (ks.containsAlias(keyAlias(id))) {
                ks.deleteEntry(keyAlias(id))
                if (ks.containsAlias(keyAlias(id))) {
                    throw ErrorReporter.report(KeyErrorCode.OPERATION_FAILED)
                }
            }
            // Absent files are not an error, so deleting an id that was never created succeeds.
            Files.deleteIfExists(vaultFile(id).toPath())
            Files.deleteIfExists(tempFile(id).toPath())
        } catch (e: VaultException) {
            throw e
        } catch (_: Exception) {
            throw ErrorReporter.report(KeyErrorCode.OPERATION_FAILED)
        }
    }

    /**
     * Unlike delete, this does not validate the id and does not confirm that the key is gone;
     * inside runCatching, a throwing step skips the steps after it.
     */
    fun cleanup(id: String) {
        // Best effort: failures are ignored.
        runCatching {
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.deleteEntry(keyAlias(id))
            Files.deleteIfExists(vaultFile(id).toPath())
            Files.deleteIfExists(tempFile(id).toPath())
        }
    }

    /**
     * Ids are not validated here; create, load and delete call validateId first.
     */
    fun vaultFile(id: String) =
        File(context.noBackupFilesDir, "vault/vault-$id.bin")

    fun tempFile(id: String) =
        File(context.noBackupFilesDir, "vault/vault-$id.tmp")

    companion object {
        // Four ASCII bytes at the start of every blob; parseBlob rejects a blob whose first four
        // bytes differ.
        val MAGIC = byteArrayOf('U'.code.toByte(), 'C'.code.toByte(), 'V'.code.toByte(), 'K'.code.toByte())
        val LOCK = Any()

        fun keyAlias(id: String) = "io.daldaro.vault.wrap.v1.$id"

        // Binding the id as AAD ties each ciphertext to the id it was created for.
        fun aad(id: String) = "sampleapp/android-vault/v1/$id".toByteArray(StandardCharsets.UTF_8)

        fun validateId(id: String) {
            // Accepts "user-01", but rejects "", a 65-character id, "a/b" and "a_b";
            // isLetterOrDigit also admits non-ASCII letters and digits. With no separators
            // allowed, an id cannot leave the vault directory in vaultFile.
            if (id.isEmpty() || id.length > 64 || id.any { !it.isLetterOrDigit() && it != '-' }) {
                throw ErrorReporter.report(KeyErrorCode.INVALID_ID)
            }
        }

        fun generateWrappingKey(alias: String): SecretKey {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            generator.init(
                KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .setRandomizedEncryptionRequired(true)
                    .build(),
            )
            return generator.generateKey()
        }

        // The blob is always 68 bytes: 4 magic, 1 version, 1 IV length, 2 ciphertext length
        // (big-endian, ByteBuffer's default), 12 IV, 48 ciphertext.
        fun encryptBlob(secret: ByteArray, key: SecretKey, id: String): ByteArray {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            cipher.updateAAD(aad(id))
            val ciphertext = cipher.doFinal(secret)
            val iv = cipher.iv
            // A 32-byte secret gives 32 + 16 tag = 48 bytes of ciphertext; the fixed layout cannot
            // hold other sizes, so they fail here.
            if (iv.size != 12 || ciphertext.size != 48) {
                throw ErrorReporter.report(KeyErrorCode.OPERATION_FAILED)
            }
            // Layout: magic, version, IV length, ciphertext length, IV, ciphertext.
            return ByteBuffer.allocate(68)
                .put(MAGIC)
                .put(1)
                .put(iv.size.toByte())
                .putShort(ciphertext.size.toShort())
                .put(iv)
                .put(ciphertext)
                .array()
        }

        fun parseBlob(blob: ByteArray): ParsedBlob {
            // The exact size is checked first, so the fixed-length reads below cannot run past the
            // end.
            if (blob.size != 68) throw ErrorReporter.report(KeyErrorCode.CORRUPT_BLOB)
            val buffer = ByteBuffer.wrap(blob)
            val magic = ByteArray(4).also(buffer::get)
            if (!magic.contentEquals(MAGIC) || buffer.get() != 1.toByte()) {
                throw ErrorReporter.report(KeyErrorCode.CORRUPT_BLOB)
            }
            // The masks read the lengths as unsigned; for example, stored bytes 0x00 0x30 give 48.
            val ivLength = buffer.get().toInt() and 0xff
            val ciphertextLength = buffer.short.toInt() and 0xffff
            if (ivLength != 12 || ciphertextLength != 48) {
                throw ErrorReporter.report(KeyErrorCode.CORRUPT_BLOB)
            }
            val iv = ByteArray(ivLength).also(buffer::get)
            val ciphertext = ByteArray(ciphertextLength).also(buffer::get)
            if (buffer.hasRemaining()) {
                throw ErrorReporter.report(KeyErrorCode.CORRUPT_BLOB)
            }
            return ParsedBlob(iv, ciphertext)
        }

        fun writeAtomically(destination: File, temp: File, blob: ByteArray) {
            // If mkdirs fails, the error surfaces when FileOutputStream opens the temp file.
            destination.parentFile?.mkdirs()
            // If either path is a symbolic link, OPERATION_FAILED is thrown before any byte is
            // written.
            if (Files.isSymbolicLink(destination.toPath()) || Files.isSymbolicLink(temp.toPath())) {
                throw ErrorReporter.report(KeyErrorCode.OPERATION_FAILED)
            }
            FileOutputStream(temp).use {
                it.write(blob)
                // sync pushes the bytes to storage before the rename, so the moved file holds the
                // whole blob.
                it.fd.sync()
            }
            // Owner-only access before the file replaces the destination.
            temp.setReadable(false, false)
            temp.setWritable(false, false)
            temp.setReadable(true, true)
            temp.setWritable(true, true)
            // With ATOMIC_MOVE, the destination holds either the old blob or the new one; where
            // the file system cannot do this, the move throws, and create reports
            // OPERATION_FAILED.
            Files.move(
                temp.toPath(),
                destination.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        }
    }
}
