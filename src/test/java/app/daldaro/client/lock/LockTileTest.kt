/*
 * Checks the quick settings lock tile. The lock channel's setTile stores the tile state in the
 * daldaro.lock_tile preferences, and the tile reads it back on each onStartListening. A tap either
 * opens the app, opens unlock, or sends lockFromTile to Dart and shows the answer as the subtitle.
 * dartAnswer sets how the recorded Dart side replies; when none is set, the tile keeps retrying
 * until it gives up.
 */
package app.daldaro.client.lock

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.Tile
import app.daldaro.client.AppTest
import app.daldaro.client.MainActivity
import app.daldaro.client.unlock.UnlockLaunchActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf


class LockTileTest : AppTest() {
    /**
     * Created on first use through setupService, so a test can touch the tile before or after
     * launch.
     */
    private val tile by lazy { Robolectric.setupService(LockTileService::class.java) }

    private fun setTile(vararg args: Pair<String, Any?>) = call("app.daldaro/lock", "setTile", mapOf(*args))

    private fun lockSends() = dartCalls.filter { it.channel == "app.daldaro/lock" && it.method == "lockFromTile" }

    @Test
    fun setTileStoresTheStateThatTheTileShows() {
        tile.onStartListening()
        // Before any setTile, the tile shows as unavailable.
        assertEquals(Tile.STATE_UNAVAILABLE, tile.qsTile.state)
        launch()
        val reply = setTile("status" to "Locked", "label" to "Desk", "peer" to "p1", "locked" to true, "unlockOffered" to true)
        assertEquals(Reply("success", null), reply)
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals("Desk", tile.qsTile.label)
        assertEquals("Locked", tile.qsTile.subtitle)
        // A status-only update keeps the peer and label; a missing unlockOffered means false.
        setTile("status" to "Open", "locked" to false)
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        assertEquals("Desk", tile.qsTile.label)
        assertEquals("Open", tile.qsTile.subtitle)
        // The stored peer is still p1 from the first update. unlockOffered reads false even though
        // true is passed as the default here, so the second update wrote false.
        val prefs = app.getSharedPreferences("daldaro.lock_tile", Context.MODE_PRIVATE)
        assertEquals("p1", prefs.getString("peer", null))
        assertFalse(prefs.getBoolean("unlockOffered", true))
    }

    @Test
    fun tapLocksThePeerThroughDart() {
        launch()
        setTile("peer" to "p1", "locked" to false)
        // Dart answers the lock with a string, and that string becomes the subtitle.
        dartAnswer = { it.reply?.success("Locked by tile") }
        tile.onClick()
        idle()
        assertEquals(listOf("p1"), lockSends().map { it.arguments })
        assertEquals("Locked by tile", tile.qsTile.subtitle)
    }

    @Test
    fun tapRetriesWhileDartIsStartingThenGivesUp() {
        launch()
        setTile("peer" to "p1")
        tile.onClick()
        // Locking… is shown at once. Thirty seconds of main looper time then cover ten unanswered
        // sends before the App did not answer text appears.
        assertEquals("Locking…", tile.qsTile.subtitle)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(10, lockSends().size)
        assertEquals("App did not answer", tile.qsTile.subtitle)
        // "starting" retries as well; another error ends with its message, or a fixed text.
        dartCalls.clear()
        // The answers are used in order. starting causes one more send; offline with a message
        // ends the retries and shows that message. The next tap gets offline with no message and
        // shows Could not lock.
        val answers = mutableListOf<(DartCall) -> Unit>(
            { it.reply?.error("starting", null, null) },
            { it.reply?.error("offline", "Peer offline", null) },
            { it.reply?.error("offline", null, null) },
        )
        dartAnswer = { answers.removeAt(0)(it) }
        tile.onClick()
        // Two seconds cover the retry after starting, so two sends are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(2, lockSends().size)
        assertEquals("Peer offline", tile.qsTile.subtitle)
        tile.onClick()
        idle()
        assertEquals("Could not lock", tile.qsTile.subtitle)
    }

    @Test
    fun tapOpensUnlockOrTheApp() {
        // Before launch and with nothing stored, a tap opens MainActivity with both clear-top and
        // single-top set.
        tile.onClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component?.className)
        val top = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        assertEquals(top, open.flags and top)
        launch()
        shadowOf(app).clearNextStartedActivities()
        // With unlockOffered, a tap starts UnlockLaunchActivity for daldaro-unlock:p1 with a peer
        // extra, shows Unlocking…, and sends nothing to Dart.
        setTile("peer" to "p1", "unlockOffered" to true)
        tile.onClick()
        val unlock = shadowOf(app).nextStartedActivity
        assertEquals(UnlockLaunchActivity::class.java.name, unlock.component?.className)
        assertEquals(Uri.parse("daldaro-unlock:p1"), unlock.data)
        assertEquals("p1", unlock.getStringExtra("peer"))
        assertEquals("Unlocking…", tile.qsTile.subtitle)
        assertEquals(emptyList<DartCall>(), lockSends())
    }
}
