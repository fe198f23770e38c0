/*
 * Exercises the continuity channel: it writes text, images and promised image links to the
 * clipboard, reads other apps' clips once and hands shared text to Dart. Reads compare clip
 * timestamps kept in ClipboardWriter statics, so those are reset before each test. Shared text
 * goes to Dart while the main engine runs. Otherwise it is parked for takePendingClipboard after
 * MainActivity is opened.
 */
package app.daldaro.client

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.PersistableBundle
import android.os.SystemClock
import app.platform.ClipboardWriter
import engine.CachedEngine
import engine.EngineCache
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ContinuityTest : AppTest() {
    private val c = "app.daldaro/continuity"
    private val clipboard get() = app.getSystemService(ClipboardManager::class.java)
    private fun clip() = clipboard.primaryClip!!.getItemAt(0)
    /**
     * Returns the reply's value; a reply not given by the time the looper is idle makes !! throw.
     */
    private fun readNew() = call(c, "readNewClipboard")!!.value

    /**
     * Runs the share activity through setup, then drains the main looper so the Dart answer and
     * its toast are handled before asserting.
     */
    private fun share(intent: Intent) =
        Robolectric.buildActivity(ClipboardShareActivity::class.java, intent).setup().get().also { idle() }

    private fun sendText(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    /**
     * AppTest does not reset these statics, so they would otherwise carry one test's clip
     * timestamps and text into the next.
     */
    @Before
    fun forgetClips() {
        ClipboardWriter.lastTimestamp = -1
        ClipboardWriter.lastWrittenTimestamp = -1
        ClipboardWriter.rememberedText = null
    }

    @Test
    fun applyClipboardCopiesSensitiveText() {
        launch()
        assertEquals(true, call(c, "applyClipboard", mapOf("text" to "pw", "sensitive" to true))!!.value)
        assertEquals("pw", clip().text)
        assertTrue(clipboard.primaryClipDescription!!.extras.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE))
        // Without text the call answers false even when sensitive is set.
        assertEquals(false, call(c, "applyClipboard", mapOf("sensitive" to true))!!.value)
    }

    /** Only files inside the cache folder; the folder keeps the 10 newest. */
    @Test
    fun applyClipboardImageCopiesCachedImagesAndTrims() {
        launch()
        val dir = File(app.cacheDir, "clipboard-images").apply { mkdirs() }
        // The files are 1.png, oldest at 1000 ms, up to 12.png at 12000 ms, so the ten newest are
        // 3.png to 12.png.
        val files = (1..12).map { File(dir, "$it.png").apply { writeText("x"); setLastModified(it * 1000L) } }
        assertEquals(true, call(c, "applyClipboardImage", mapOf("path" to files[11].path))!!.value)
        assertEquals("app.daldaro.client.files", clip().uri.authority)
        assertEquals(10, dir.listFiles()!!.size)
        File(app.cacheDir, "x.png").writeText("x")
        // A path that climbs out of the folder with .. is refused even though the file it names
        // exists.
        assertEquals(false, call(c, "applyClipboardImage", mapOf("path" to "$dir/../x.png"))!!.value)
    }

    @Test
    fun promiseClipboardImagePutsThePromisedUri() {
        launch()
        val id = UUID.randomUUID().toString()
        assertEquals(true, call(c, "promiseClipboardImage", mapOf("transferId" to id))!!.value)
        assertEquals("content://app.daldaro.client.promised/$id.png", clip().uri.toString())
        // A transfer id that does not parse as a UUID answers false.
        assertEquals(false, call(c, "promiseClipboardImage", mapOf("transferId" to "not-a-uuid"))!!.value)
    }

    @Test
    fun clipboardImageFolderIsMadeInTheCache() {
        launch()
        val dir = File(call(c, "clipboardImageFolder")!!.value as String)
        assertEquals(File(app.cacheDir, "clipboard-images").absoluteFile, dir)
        assertTrue(dir.isDirectory)
    }

    /** Another app's text once; the app's own clips and promised images are skipped. */
    @Test
    fun readNewClipboardReportsOtherAppsTextOnce() {
        launch()
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "hello").apply {
            description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
        })
        assertEquals(mapOf("text" to "hello", "sensitive" to true), readNew())
        // A second read of the same clip reports nothing.
        assertNull(readNew())
        // Robolectric's SystemClock.sleep moves the clock on, so the next clip gets a later
        // timestamp than the one just read.
        SystemClock.sleep(10)
        call(c, "applyClipboard", mapOf("text" to "mine"))
        // A clip the app wrote itself is not reported back.
        assertNull(readNew())
        SystemClock.sleep(10)
        val promised = Uri.parse("content://app.daldaro.client.promised/${UUID.randomUUID()}.png")
        clipboard.setPrimaryClip(ClipData(ClipDescription("x", arrayOf("image/png")), ClipData.Item(promised)))
        assertNull(readNew())
    }

    /** Shared text goes to Dart on the running engine, its reply is shown. */
    @Test
    fun sharedTextGoesToDartAndTheReplyIsShown() {
        launch()
        dartAnswer = { it.reply?.success("Sent") }
        // isFinishing shows the share activity ends itself once the text is handed over.
        assertTrue(share(sendText("hi")).isFinishing)
        val sent = dartCalls.single()
        assertEquals(listOf(c, "clipboardShared", mapOf("text" to "hi", "sensitive" to false)), listOf(sent.channel, sent.method, sent.arguments))
        assertEquals("Sent", ShadowToast.getTextOfLatestToast())
        dartAnswer = { it.reply?.error("x", null, null) }
        val marked = ClipData.newPlainText("x", "sel").apply {
            description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
        }
        // The sensitive flag comes from the clip description on the intent, not from the process
        // text extra.
        share(Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "sel").apply { clipData = marked })
        assertEquals(mapOf("text" to "sel", "sensitive" to true), dartCalls.last().arguments)
        // An error reply from Dart shows the generic error title rather than the error code.
        assertEquals(app.getString(R.string.errorTitle), ShadowToast.getTextOfLatestToast())
        share(sendText(""))
        assertEquals(app.getString(R.string.share_nothing), ShadowToast.getTextOfLatestToast())
        // The empty share made no Dart call: the count stays at the two earlier shares.
        assertEquals(2, dartCalls.size)
    }

    /** With the engine down the shared text is parked, MainActivity opened, handed over once. */
    @Test
    fun textSharedWhileEngineIsDownIsTakenOnce() {
        // Putting a new CachedEngine under the main key before any launch makes the share take the
        // parked path.
        EngineCache.getInstance().put("daldaro.main", CachedEngine(app))
        share(sendText("later"))
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, open.flags)
        // Clearing the key lets launch build the main engine again, as resetHost does.
        EngineCache.getInstance().put("daldaro.main", null)
        launch()
        assertEquals(mapOf("text" to "later", "sensitive" to false), call(c, "takePendingClipboard")!!.value)
        // The second take finds nothing and replies success with no value.
        assertEquals(Reply("success"), call(c, "takePendingClipboard"))
        // pasteClipboard gets notImplemented.
        assertEquals(Reply("notImplemented"), call(c, "pasteClipboard"))
    }
}
