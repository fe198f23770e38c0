/*
 * Tests how prepareCore creates, reloads and refuses the vault key. The key is kept as a blob
 * under noBackupFilesDir/vault beside a wrapping key alias in the Android key store and is handed
 * to the native side, whose state RustVaultKeyHandoff reports. A panic marker in the core
 * directory destroys the key but keeps the database, and damaged or partial key material fails
 * with a named error instead of making a new key. archiveUnrecoverable moves the database aside so
 * that a fresh start can follow.
 */
package vault

import app.daldaro.client.AppTest
import app.daldaro.client.security.RustVaultKeyHandoff
import app.daldaro.hostkeys.AndroidKeyStoreProvider
import java.io.File
import java.nio.file.Files
import java.security.KeyStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class VaultTest : AppTest() {
    private val core get() = File(app.noBackupFilesDir, "core")
    private val keyFile get() = File(app.noBackupFilesDir, "vault/vault-primary.bin")
    private val handoff get() = RustVaultKeyHandoff.INSTANCE.status()
    private fun prepare() = call("app.daldaro/vault", "prepareCore")
    private fun ready() = Reply("success", "READY")
    private fun failure(message: String) = Reply("error", "error", message)
    private fun hasKey() =
        KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("io.daldaro.vault.wrap.v1.primary")

    @Test
    fun prepareCoreCreatesThenLoadsTheKey() {
        launch()
        assertEquals(ready(), prepare())
        val blob = keyFile.readBytes()
        // The blob is 68 bytes and begins with the four bytes "UCVK".
        assertEquals(68, blob.size)
        assertEquals("UCVK", String(blob, 0, 4))
        assertEquals(KeyHandoffStatus.LOADED, handoff)
        // The native side lost the key (a new process): it is decrypted from the key file again.
        RustVaultKeyHandoff.INSTANCE.clear()
        assertEquals(ready(), prepare())
        assertEquals(KeyHandoffStatus.LOADED, handoff)
        // Reloading leaves the key file byte-for-byte unchanged.
        assertArrayEquals(blob, keyFile.readBytes())
    }

    @Test
    fun anIdWithAFolderInItIsRefusedBeforeAnythingIsWritten() {
        launch()
        val vault = Vault(app)
        // Both create and load reject an id containing "/" with INVALID_ID.
        listOf<(String) -> ByteArray>(vault::create, vault::load).forEach { use ->
            assertEquals(KeyErrorCode.INVALID_ID, assertThrows(VaultException::class.java) { use("team/primary") }.code)
        }
        // No vault-team path exists afterwards, so the id is checked before any file is made.
        assertFalse(File(app.noBackupFilesDir, "vault/vault-team").exists())
    }

    @Test
    fun panicMarkerDestroysTheKeyAndKeepsTheDatabase() {
        launch()
        prepare()
        val db = File(core, "acme-vault.db").apply { writeText("db") }
        // Any later prepareCore that finds this marker answers PANICKED.
        File(core, "panic.marker").writeText("ACME-PANIC-V1\n")
        assertEquals(Reply("success", "PANICKED"), prepare())
        assertFalse(hasKey())
        assertFalse(keyFile.exists())
        assertEquals(KeyHandoffStatus.EMPTY, handoff)
        // The database survives the panic; only the alias, the key file and the native copy are
        // gone.
        assertTrue(db.exists())
        // The marker stays, so the next start panics again instead of failing on the lost key.
        assertEquals(Reply("success", "PANICKED"), prepare())
    }

    @Test
    fun brokenKeyMaterialIsAnErrorNeverANewKey() {
        launch()
        prepare()
        val blob = keyFile.readBytes()
        RustVaultKeyHandoff.INSTANCE.clear()
        // Flipping byte 40 of the blob makes it fail as "corrupt blob".
        keyFile.writeBytes(blob.copyOf().also { it[40] = (it[40] + 1).toByte() })
        assertEquals(failure("corrupt blob"), prepare())
        keyFile.delete()
        // With the key-store alias still present but no blob, the error is "orphaned wrapping
        // key".
        assertEquals(failure("orphaned wrapping key"), prepare())
        keyFile.writeBytes(blob)
        AndroidKeyStoreProvider.reset()
        // With the blob restored but the key store reset, the error is "missing wrapping key".
        assertEquals(failure("missing wrapping key"), prepare())
        keyFile.delete()
        File(core, "acme-vault.db").writeText("db")
        // With neither blob nor alias but an existing database, prepareCore fails instead of
        // creating a new key: no alias is made and the handoff stays EMPTY.
        assertEquals(failure("missing for existing database"), prepare())
        assertFalse(hasKey())
        assertEquals(KeyHandoffStatus.EMPTY, handoff)
        // A symlinked core directory stops recovery before anything is touched.
        core.renameTo(File(app.noBackupFilesDir, "elsewhere"))
        Files.createSymbolicLink(core.toPath(), File(app.noBackupFilesDir, "elsewhere").toPath())
        assertEquals(Reply("success", "RECOVERY_REQUIRED"), prepare())
    }

    @Test
    fun archiveUnrecoverableMovesTheDatabaseAside() {
        launch()
        prepare()
        // Writes acme-vault.db with "x" and acme-vault.db-wal with "x-wal".
        listOf("", "-wal").forEach { File(core, "acme-vault.db$it").writeText("x$it") }
        File(core, "panic.marker").writeText("ACME-PANIC-V1\n")
        VaultPanicRecovery.forContext(app).archiveUnrecoverable()
        // Exactly one unrecoverable- directory is made, holding both database files with their
        // content.
        val archive = core.listFiles()!!.single { it.name.startsWith("unrecoverable-") }
        assertEquals(setOf("acme-vault.db", "acme-vault.db-wal"), archive.list()!!.toSet())
        assertEquals("x-wal", File(archive, "acme-vault.db-wal").readText())
        assertFalse(File(core, "acme-vault.db").exists())
        // The marker is removed too, so the next prepareCore does not panic again.
        assertFalse(File(core, "panic.marker").exists())
        assertFalse(hasKey())
        assertEquals(KeyHandoffStatus.EMPTY, handoff)
        // With the old database gone, the next start begins afresh.
        assertEquals(ready(), prepare())
    }
}
