package app.platform

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.daldaro.client.R
import app.daldaro.client.TransferKeepAliveService
import app.daldaro.device.getNotificationManager
import java.io.File
import java.util.UUID

/** Transfer notifications and the cache files that shares and clipboard images go through. */
object TransferNotifications {
    @JvmStatic
    fun createTransferChannel(context: Context) {
        // Recreating an existing channel only updates its name.
        val channel = NotificationChannel(
            "daldaro.transfers", context.getString(R.string.transfer_channel), NotificationManager.IMPORTANCE_LOW
        )
        getNotificationManager(context).createNotificationChannel(channel)
    }

    /** Ongoing notification whose bar shows the bytes done over all running transfers. */
    @JvmStatic
    fun buildTransferProgressNotification(context: Context): Notification {
        var done = 0L
        var total = 0L
        for (value in TransferKeepAliveService.sessions.values) {
            val progress = value as? Progress ?: continue
            done += progress.done
            total += progress.total
        }
        val builder = Notification.Builder(context, "daldaro.transfers")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.transfer_notification_title))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        // Scaled to 0..1000 so byte counts beyond the Int range still fit. With no known total the
        // bar is indeterminate.
        if (total > 0L) {
            builder.setProgress(1000, (done.coerceIn(0L, total) * 1000L / total).toInt(), false)
        } else {
            builder.setProgress(0, 0, true)
        }
        return builder.build()
    }

    /** True only for an existing regular file inside cacheDir/clipboard-images (after resolving links and ".."). */
    fun isClipboardImageFile(context: Context, file: File): Boolean = runCatching {
        val dir = File(context.cacheDir, "clipboard-images").canonicalFile.toPath()
        file.isFile && file.canonicalFile.toPath().startsWith(dir)
    }.getOrDefault(false)

    /** Keeps the 10 newest files of [dir] and deletes the rest. */
    fun trimCache(dir: File) {
        val files = dir.listFiles()?.filter { it.isFile } ?: return
        for (old in files.sortedByDescending { it.lastModified() }.drop(10)) {
            old.delete()
        }
    }

    /**
     * Copies the content behind [uri] into a folder of its own under cacheDir/shared, named after
     * its display name (a UUID when it has none). Returns the absolute path, or null when anything
     * fails.
     */
    fun resolveUri(context: Context, uri: Uri): String? {
        var target: File? = null
        return runCatching {
            val resolver = context.contentResolver
            val displayName = runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            }.getOrNull()
            // Only the last path element is kept, so a name like "../x" cannot leave the directory.
            val name = displayName?.let { File(it).name }?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
            // A folder per copy keeps files of the same name apart.
            val dir = File(File(context.cacheDir, "shared"), UUID.randomUUID().toString()).also(File::mkdirs)
            val file = File(dir, name)
            target = file
            val input = resolver.openInputStream(uri) ?: throw IllegalStateException("No stream for $uri")
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
            file.absolutePath
        }.getOrElse {
            // A partial copy is removed with its folder.
            target?.delete()
            target?.parentFile?.delete()
            null
        }
    }
}
