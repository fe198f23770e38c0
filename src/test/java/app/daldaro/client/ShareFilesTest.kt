/*
 * Tests file sharing and the clipboard reader against files served by another app's content
 * provider. OtherAppFiles answers queries and opens files from a folder under filesDir, so each
 * test chooses which shared links have data behind them. Replies can come after the first looper
 * pass, so waitFor polls while draining it. Shared paths and text reach Dart in one filesShared
 * call, or MainActivity is opened when no engine is running.
 */
package app.daldaro.client

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.OpenableColumns
import app.platform.ClipboardWriter
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Another app's files as its content provider serves them: the display name is the last segment. */
class OtherAppFiles : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns one row whose display name is the link's last path segment, whatever
     * columns are asked for.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Opens filesDir/other plus the link path read-only; ParcelFileDescriptor.open throws when no
     * file was written there.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.filesDir, "other${uri.path}"), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

class ShareFilesTest : AppTest() {
    @Before
    fun installOtherApp() {
        Robolectric.setupContentProvider(OtherAppFiles::class.java, "other.app")
    }

    /**
     * Without a body no file is written, so opening the link fails.
     */
    private fun content(name: String, body: String? = null) = Uri.parse("content://other.app/$name").also {
        body?.let { File(app.filesDir, "other/$name").apply { parentFile!!.mkdirs() }.writeText(it) }
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds of wall time, draining the main looper every 10 ms; the
        // last idle runs whatever was posted as the condition came true.
        while (!done() && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(10) }
        idle()
    }

    private fun share(intent: Intent) = Robolectric.buildActivity(FileShareActivity::class.java, intent).create().get()

    @Test
    fun sharedFilesAndTextReachTheApp() {
        launch()
        dartAnswer = { it.reply?.success("2 files received") }
        // missing has no file behind it and is left out of the paths sent to Dart.
        val uris = arrayListOf(content("1/IMG_0001.jpg", "alpha"), content("missing"), content("2/IMG_0001.jpg", "beta"))
        val activity = share(Intent(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris).putExtra(Intent.EXTRA_TEXT, "see these"))
        waitFor { activity.isFinishing }
        val shared = dartCalls.single()
        assertEquals("app.daldaro/background" to "filesShared", shared.channel to shared.method)
        val args = shared.arguments as Map<*, *>
        assertEquals("see these", args["text"])
        val files = (args["paths"] as List<*>).map { File(it as String) }
        assertEquals(listOf("alpha", "beta"), files.map { it.readText() })
        // Both copies keep the name IMG_0001.jpg yet hold different data, so they are stored
        // apart.
        assertEquals(listOf("IMG_0001.jpg", "IMG_0001.jpg"), files.map { it.name })
        assertEquals("2 files received", ShadowToast.getTextOfLatestToast())

        dartCalls.clear()
        val single = share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, content("c.txt", "gamma")))
        waitFor { single.isFinishing }
        assertEquals(listOf("gamma"), (dartCalls.single().arguments as Map<*, *>)["paths"].let { p ->
            (p as List<*>).map { File(it as String).readText() }
        })
    }

    @Test
    fun shareWithoutEngineOpensTheAppAndEmptyShareIsRefused() {
        // No launch has run, so the main engine is absent and the share opens MainActivity
        // instead.
        val activity = share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "note"))
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // A send with neither text nor stream finishes at once with the share_nothing toast.
        assertTrue(share(Intent(Intent.ACTION_SEND)).isFinishing)
        assertEquals(app.getString(R.string.share_nothing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun imageClipFromAnotherAppIsCopiedForReadNewClipboard() {
        launch()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Dispatches readNewClipboard directly and waits for the reply; the none marker tells a
        // pending reply from a null one.
        fun read(): Any? {
            var reply: Any? = "none"
            messenger.dispatch("app.daldaro/continuity", "readNewClipboard", null, object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(code: String, message: String?, details: Any?) { reply = code }
                override fun notImplemented() { reply = "notImplemented" }
            })
            waitFor { reply != "none" }
            return reply
        }
        fun copy(uri: Uri) {
            // Moves the clock on a second before each clip, so each new clip has a later
            // timestamp.
            SystemClock.sleep(Duration.ofSeconds(1).toMillis())
            clipboard.setPrimaryClip(ClipData(ClipDescription("pic", arrayOf("image/png")), ClipData.Item(uri)))
        }
        // This class has no @Before for these statics, so they are reset here before the first
        // clip.
        ClipboardWriter.lastTimestamp = -1
        ClipboardWriter.lastWrittenTimestamp = -1
        copy(content("gone.png"))
        // An image link that cannot be opened gives no clip at all.
        assertEquals(null, read())
        copy(content("pic.png", "PNGDATA"))
        val image = read() as Map<*, *>
        // The reply names a local copy of the image whose content matches the provider's file.
        assertEquals("PNGDATA", File(image["image"] as String).readText())
        // Reading again reports nothing, as the image was already reported.
        assertEquals(null, read())
    }
}
