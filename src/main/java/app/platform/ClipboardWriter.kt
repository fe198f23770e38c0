package app.platform

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

internal object ClipboardWriter {
    /**
     * Holds the timestamp of the last clip seen, whether written or read. -1 means none yet.
     */
    var lastTimestamp = -1L
    var lastWrittenTimestamp = -1L
    /**
     * Set only by rememberText, as a map with keys "text" and "sensitive". It is null until that
     * is first called.
     */
    var rememberedText: Map<String, Any>? = null

    @Synchronized
    fun copyText(context: Context, text: String, sensitive: Boolean): Boolean = runCatching {
            val clip = ClipData.newPlainText("DaldaRo", text)
                .also {
                    // The sensitive extra exists from API 33 on. Below that, the sensitive
                    // argument has no effect.
                    if (sensitive && Build.VERSION.SDK_INT >= 33) {
                        it.description.extras = PersistableBundle()
                            .apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
                    }
                }
            clipboardManager(context)
                .also { it.setPrimaryClip(clip) }
                .primaryClipDescription
                ?.timestamp
                ?: -1L
        }.onSuccess {
            lastTimestamp = it
            lastWrittenTimestamp = it
        }.isSuccess

    @Synchronized
    fun copyImage(context: Context, path: String): Boolean = runCatching {
            val file = File(path)
            // Because runCatching is inline, this return leaves copyImage itself. A rejected file
            // gives false without touching the clipboard or the timestamps.
            if (!TransferNotifications.isClipboardImageFile(context, file)) {
                return false
            }
            // If no FileProvider with this authority covers the file, getUriForFile throws, and
            // the method returns false.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
            val timestamp = clipboardManager(context)
                .also { it.setPrimaryClip(ClipData.newUri(context.contentResolver, "DaldaRo", uri)) }
                .primaryClipDescription
                ?.timestamp
                ?: -1L
            lastTimestamp = timestamp
            lastWrittenTimestamp = timestamp
            // This runs after the clip is set and the timestamps are stored, so a throw while
            // trimming still makes the method return false.
            TransferNotifications.trimCache(File(context.cacheDir, "clipboard-images").also(File::mkdirs))
        }.isSuccess

    @Synchronized
    fun copyPromisedImage(context: Context, uuid: String): Boolean = runCatching {
            // A malformed uuid makes buildImageUri return null, so the method returns false before
            // writing anything.
            val uri = buildImageUri(context.packageName, uuid) ?: return false
            clipboardManager(context)
                .also { it.setPrimaryClip(ClipData.newUri(context.contentResolver, "DaldaRo", uri)) }
                .primaryClipDescription
                ?.timestamp
                ?: -1L
        }.onSuccess {
            lastTimestamp = it
            lastWrittenTimestamp = it
        }.isSuccess

    @Synchronized
    fun rememberText(text: String, sensitive: Boolean) {
        rememberedText = mapOf("text" to text, "sensitive" to sensitive)
    }

    /**
     * The clip another app wrote since the last one seen, or null. The app's own clips and its
     * promised images are skipped.
     */
    @Synchronized
    fun readNewClip(context: Context): ClipItem? {
        val description = clipboardManager(context).primaryClipDescription ?: return null
        val timestamp = description.timestamp
        // For example, a write at 1000 sets both fields to 1000, so a read then returns null.
        // Another app writes at 1500: that differs, so lastTimestamp becomes 1500 and the clip is
        // returned once.
        if (timestamp == lastWrittenTimestamp || timestamp == lastTimestamp) return null
        lastTimestamp = timestamp
        // lastTimestamp has already advanced, so an empty clip is skipped for good rather than
        // retried.
        val item = clipboardManager(context).primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0) ?: return null
        val uri = item.uri
        return when {
            uri != null && uri.authority == "${context.packageName}.promised" && parseImageUuid(uri) != null -> null
            // A URI whose type is not image falls through to the text case, and gives null if the
            // item has no text.
            uri != null && description.hasMimeType("image/*") -> ImageItem(uri)
            item.text != null -> TextItem(
                item.text.toString(),
                Build.VERSION.SDK_INT >= 33 &&
                    description.extras?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE) == true,
            )
            else -> null
        }
    }

    fun parseImageUuid(uri: Uri): String? {
        // For example, "1-2-3-4-5.png" drops ".png", parses, and comes back as
        // "00000001-0002-0003-0004-000000000005". Any other file name gives null.
        val name = uri.pathSegments.lastOrNull()?.takeIf { it.endsWith(".png") } ?: return null
        return runCatching { UUID.fromString(name.dropLast(4)).toString() }.getOrNull()
    }

    /**
     * The cast is not safe, so a wrong service type throws. In readNewClip that exception is not
     * caught.
     */
    fun clipboardManager(context: Context) =
        context.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    fun buildImageUri(packageName: String, uuid: String) = runCatching { UUID.fromString(uuid) }
        .getOrNull()
        ?.let {
            Uri.Builder()
                .scheme("content")
                .authority("$packageName.promised")
                .appendPath("${it}.png")
                .build()
        }
}
