/*
 * Chooses at startup between loading and destroying the vault key, based on a marker file in the
 * no-backup core directory. recover() validates the directory and classifies the marker. It then
 * either resolves key material under Vault.LOCK and installs the key, the database path and the
 * marker path into the Rust handoff, or clears the handoff and deletes the key. core() serializes
 * recover() under anrLock and publishes its result on the instance and in the companion.
 */
package vault

import android.content.Context
import app.daldaro.client.security.RustVaultKeyHandoff
import failures.throwKeyFailure
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.KeyStore

/**
 * Startup recovery for the encrypted core database. The on-disk panic marker decides whether the
 * vault key is loaded into the Rust key handoff or destroyed.
 */
internal class VaultPanicRecovery(context: Context) {
  @JvmField val vaultId: String = "primary"
  @JvmField val coreDir: File = context.noBackupFilesDir.resolve("core")
  @JvmField val appContext: Context = context.applicationContext

  /**
   * Holds the last result published by core(); archiveUnrecoverable() resets it to null.
   */
  @JvmField var state: VaultState? = null

  fun recover(): VaultState {
    val runtimeDirIsSafe =
      coreDir.isDirectory || coreDir.mkdirs()
    // A core directory that cannot be created, or is a symbolic link, stops recovery before the
    // marker or the key are touched.
    if (!runtimeDirIsSafe || Files.isSymbolicLink(coreDir.toPath())) {
      return VaultState.RECOVERY_REQUIRED
    }
    val databaseFile =
      coreDir.resolve("acme-vault.db")
    val markerFile =
      coreDir.resolve("panic.marker")
    val marker: PanicMarker =
      when {
        !markerFile.exists() -> PanicMarker.ABSENT
        // Only a regular, non-link file whose entire bytes equal panicHeader counts as SET; one
        // extra trailing byte, a directory or a link all become CORRUPT.
        markerFile.isFile && !Files.isSymbolicLink(markerFile.toPath()) -> {
          val header = markerFile.readBytes()
          if (header.contentEquals(panicHeader)) PanicMarker.SET else PanicMarker.CORRUPT
        }
        else -> PanicMarker.CORRUPT
      }
    return when (marker) {
      PanicMarker.ABSENT -> {
        // A key already loaded in this process returns early, so repeated calls neither read the
        // keystore nor reinstall the key.
        if (RustVaultKeyHandoff.INSTANCE.status() == KeyHandoffStatus.LOADED) {
          return VaultState.READY
        }
        val vault = Vault(appContext)
        val databaseExists = databaseFile.exists()
        val key =
          synchronized(Vault.LOCK) {
            Vault.validateId(vaultId)
            val keyState =
              try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val hasWrappingKey = keyStore.containsAlias(Vault.keyAlias(vaultId))
                val hasKeyFile = vault.vaultFile(vaultId).isFile
                // A wrapping key together with a key file means the key loads; either one alone is
                // a failure, and neither one means fresh creation.
                when {
                  hasWrappingKey && hasKeyFile -> KeyMaterialState.READY
                  hasWrappingKey -> KeyMaterialState.ORPHANED_WRAPPING_KEY
                  hasKeyFile -> KeyMaterialState.MISSING_WRAPPING_KEY
                  else -> KeyMaterialState.MISSING
                }
              } catch (e: Exception) {
                // Any keystore error is reported as a single OPERATION_FAILED key failure.
                throwKeyFailure(KeyErrorCode.OPERATION_FAILED)
              }
            when (keyState) {
              KeyMaterialState.MISSING -> {
                // A database without any key material can never be opened again.
                if (databaseExists) {
                  throwKeyFailure(KeyErrorCode.MISSING_FOR_EXISTING_DATABASE)
                }
                // New key material is created only when no database file exists yet.
                vault.create(vaultId)
              }
              KeyMaterialState.READY -> vault.load(vaultId)
              KeyMaterialState.MISSING_WRAPPING_KEY ->
                throwKeyFailure(KeyErrorCode.MISSING_WRAPPING_KEY)
              KeyMaterialState.ORPHANED_WRAPPING_KEY ->
                throwKeyFailure(KeyErrorCode.ORPHANED_WRAPPING_KEY)
            }
          }
        RustVaultKeyHandoff.INSTANCE.install(key, databaseFile.absolutePath, markerFile.absolutePath)
        VaultState.READY
      }
      // An unreadable marker is handled exactly like a valid one, so the key is destroyed in both
      // cases.
      PanicMarker.SET, PanicMarker.CORRUPT -> {
        RustVaultKeyHandoff.INSTANCE.clear()
        Vault(appContext).delete(vaultId)
        VaultState.PANICKED
      }
    }
  }

  /**
   * Destroys this vault's key, moves the database and its sidecar files into an
   * `unrecoverable-<time>` directory and removes the panic marker.
   */
  @Throws(IOException::class, VaultException::class)
  fun archiveUnrecoverable() {
    RustVaultKeyHandoff.INSTANCE.clear()
    Vault(appContext).delete(vaultId)
    if (coreDir.isDirectory) {
      val archive = coreDir.resolve("unrecoverable-${System.currentTimeMillis()}")
      sidecarSuffixes.forEach { suffix ->
        val source = coreDir.resolve("acme-vault.db" + suffix)
        if (source.exists()) {
          // The timestamped archive directory is created only when the first existing file is
          // found.
          if (!archive.isDirectory && !archive.mkdirs()) {
            throw IOException("archive directory")
          }
          // ATOMIC_MOVE keeps each file name and throws if the rename cannot be atomic, which
          // leaves files moved earlier in the archive.
          Files.move(source.toPath(), archive.resolve(source.name).toPath(), StandardCopyOption.ATOMIC_MOVE)
        }
      }
      // The marker is removed only after every existing sidecar has moved, and only when the core
      // directory exists.
      Files.deleteIfExists(coreDir.resolve("panic.marker").toPath())
    }
    state = null
  }

  /** Recovers the core and records the state; recover() is safe to run again. */
  fun core(): String = synchronized(anrLock) { recover().also { state = it; sharedState = it }.name }

  companion object shared {
    fun forContext(context: Context): VaultPanicRecovery = VaultPanicRecovery(context)

    @Volatile
    @JvmField
    var sharedState: VaultState? = null

    @JvmField val anrLock = Any()

    /**
     * Each suffix is appended to the database name, giving acme-vault.db, acme-vault.db-wal,
     * acme-vault.db-shm and acme-vault.db-journal.
     */
    @JvmField val sidecarSuffixes: List<String> = listOf("", "-wal", "-shm", "-journal")

    @JvmField val panicHeader: ByteArray = "ACME-PANIC-V1\n".toByteArray()
  }
}
