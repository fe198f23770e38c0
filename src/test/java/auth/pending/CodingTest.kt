/*
 * Exercises the coding channel: biometric availability, per-peer signing keys, approval-gated
 * signing and session notifications. Signatures over a 32-byte statement are checked against the
 * returned public key with SHA256withECDSA. Once the approval window lapses, sign waits on
 * CodingAuthActivity and a biometric prompt. CodingNotifier holds the pending approval and token
 * as static state, which resetCoding clears before each test. Session notifications use the
 * session as tag, with separate ids for alerts and live entries, and taps go through
 * CodingLaunchActivity to MainActivity.
 */
package auth.pending

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import app.daldaro.client.AppTest
import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.coding.CodingAuthActivity
import app.daldaro.client.coding.CodingLaunchActivity
import app.daldaro.client.lock.LockTileService
import app.daldaro.hostkeys.AndroidKeyStoreProvider
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class CodingTest : AppTest() {
    private val ch = "app.daldaro/coding"
    private val nm get() = app.getSystemService(NotificationManager::class.java)
    /**
     * The statement is 32 bytes; the mistakes test shows an 8-byte statement is refused.
     */
    private val statement = ByteArray(32) { it.toByte() }

    /**
     * pendingApproval and pendingToken are static, so without this reset a pending approval from
     * one test would carry into the next.
     */
    @Before
    fun resetCoding() {
        CodingNotifier.pendingApproval = null
        CodingNotifier.pendingToken = null
    }

    /**
     * Verifies the reply's signature over statement with the X.509-encoded EC public key from
     * createKey. It throws rather than returning false when sig is null or its value is not a
     * ByteArray.
     */
    private fun verifies(pub: Any?, sig: Reply?): Boolean =
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(pub as ByteArray)))
            update(statement)
            verify(sig!!.value as ByteArray)
        }

    private fun signArgs() = mapOf("peer" to "p", "statement" to statement, "label" to "build")

    @Test
    fun availabilityFollowsBiometrics() {
        launch()
        val bm: ShadowBiometricManager = Shadow.extract(app.getSystemService(BiometricManager::class.java))
        bm.setCanAuthenticate(true)
        // Availability answers null when biometrics can authenticate and the
        // coding_error_biometrics string otherwise.
        assertEquals(Reply("success", null), call(ch, "availability"))
        bm.setCanAuthenticate(false)
        assertEquals(Reply("success", app.getString(R.string.coding_error_biometrics)), call(ch, "availability"))
    }

    @Test
    fun withoutActivityKeyCallsAnswerNoWindow() {
        // Stores a lock-tile peer and clicks the tile with no activity launched; key calls then
        // answer "no_window".
        app.getSharedPreferences("daldaro.lock_tile", Context.MODE_PRIVATE).edit().putString("peer", "pc").commit()
        Robolectric.buildService(LockTileService::class.java).create().get().onClick()
        assertEquals("no_window", call(ch, "keys")?.value)
    }

    @Test
    fun keysAreCreatedListedAndDeleted() {
        launch()
        val pub = call(ch, "createKey", mapOf("peer" to "a"))!!.value as ByteArray
        call("app.daldaro/vault", "prepareCore")
        // Asking again for the same peer returns the same public key even after prepareCore, so
        // createKey reuses the existing key.
        assertTrue(pub.contentEquals(call(ch, "createKey", mapOf("peer" to "a"))!!.value as ByteArray))
        assertEquals(listOf("a"), call(ch, "keys")?.value)
        assertEquals(Reply("success", null), call(ch, "deleteKey", mapOf("peer" to "a")))
        assertEquals(emptyList<String>(), call(ch, "keys")?.value)
    }

    @Test
    fun signAsksForApprovalOnceTheWindowExpires() {
        val main = launch().get()
        val pub = call(ch, "createKey", mapOf("peer" to "p"))!!.value
        // After AndroidKeyStoreProvider.authenticate(), the first sign returns a valid signature
        // without any prompt.
        AndroidKeyStoreProvider.authenticate()
        assertTrue(verifies(pub, call(ch, "sign", signArgs())))
        // Advancing the main looper 1800 seconds passes the approval window, so the next sign
        // holds its reply and starts CodingAuthActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800))
        val reply = send(ch, "sign", signArgs())
        assertNull(reply())
        val auth = Robolectric.buildActivity(CodingAuthActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // While one approval is open, another sign answers "busy" instead of waiting.
        assertEquals("busy", call(ch, "sign", signArgs())?.value)
        AndroidKeyStoreProvider.authenticate()
        // Biometric success completes the held reply with a valid signature and finishes the auth
        // activity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertTrue(verifies(pub, reply()))
        assertTrue(auth.isFinishing)
    }

    @Test
    fun approvalEndsCancelledOnErrorOrExpiry() {
        val main = launch().get()
        call(ch, "createKey", mapOf("peer" to "p"))
        val first = send(ch, "sign", signArgs())
        Robolectric.buildActivity(CodingAuthActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // A cancelled prompt answers the held sign with "cancelled".
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "no")
        idle()
        assertEquals("cancelled", first()?.value)
        val second = send(ch, "sign", signArgs())
        // With no auth activity shown, the held sign is cancelled within 120 seconds of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals("cancelled", second()?.value)
        // An auth activity started for an approval that has already ended finishes straight away.
        val stale = Robolectric.buildActivity(CodingAuthActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(stale.isFinishing)
    }

    @Test
    fun notifyPostsBySessionAndClearRemoves() {
        launch()
        // urgent picks the channel: true posts to coding_needs_you with one action, false posts to
        // coding_done. Both use id 3085 tagged by session.
        call(ch, "notify", mapOf("session" to "s1", "title" to "t", "text" to "x", "tool" to "cli", "urgent" to true))
        call(ch, "notify", mapOf("session" to "s2", "title" to "t", "text" to "x", "tool" to "cli", "urgent" to false))
        val s1 = nm.activeNotifications.single { it.tag == "s1" && it.id == 3085 }.notification
        val s2 = nm.activeNotifications.single { it.tag == "s2" && it.id == 3085 }.notification
        assertEquals(listOf("coding_needs_you", 1), listOf(s1.channelId, s1.actions.size))
        assertEquals("coding_done", s2.channelId)
        assertEquals("s1", shadowOf(s1.contentIntent).savedIntent.getStringExtra("session"))
        // clear removes only that session's notification.
        assertEquals(Reply("success", null), call(ch, "clear", mapOf("session" to "s1")))
        assertEquals(listOf("s2"), nm.activeNotifications.map { it.tag })
    }

    @Test
    fun liveIsOngoingAndKeepLivePrunesOthers() {
        launch()
        call(ch, "notify", mapOf("session" to "s2", "title" to "t"))
        // Live entries use id 3090 on coding_live, with when taken from since and the flags and 2
        // bit set. They sit beside the 3085 alert for the same session.
        for (s in listOf("s1", "s2")) call(ch, "live", mapOf("session" to s, "title" to "t", "since" to 1000L))
        val live = nm.activeNotifications.single { it.tag == "s1" && it.id == 3090 }.notification
        assertEquals(listOf("coding_live", 1000L, true), listOf(live.channelId, live.`when`, live.flags and 2 != 0))
        // keepLive cancels live entries for sessions not listed (s2's 3090) but leaves alert
        // notifications such as s2's 3085.
        assertEquals(Reply("success", null), call(ch, "keepLive", mapOf("sessions" to listOf("s1"))))
        assertEquals(setOf("s1" to 3090, "s2" to 3085), nm.activeNotifications.map { it.tag to it.id }.toSet())
    }

    @Test
    fun tappedSessionOpensMainAndIsTakenOnce() {
        launch()
        val tap = Intent(app, CodingLaunchActivity::class.java).putExtra("session", "s1")
        // The tap activity forwards to MainActivity with CLEAR_TOP and SINGLE_TOP, so a running
        // MainActivity is brought forward rather than stacked.
        val opened = shadowOf(Robolectric.buildActivity(CodingLaunchActivity::class.java, tap).setup().get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, opened.flags)
        // takeTapped hands the session out once, then null.
        assertEquals("s1", call(ch, "takeTapped")?.value)
        assertNull(call(ch, "takeTapped")?.value)
    }

    @Test
    fun mistakesAreReported() {
        launch()
        // notify without a session and sign with an 8-byte statement both answer "unavailable"; an
        // unknown method answers notImplemented.
        assertEquals("unavailable", call(ch, "notify", mapOf("title" to "t"))?.value)
        assertEquals("unavailable", call(ch, "sign", mapOf("peer" to "p", "statement" to ByteArray(8)))?.value)
        assertEquals(Reply("notImplemented"), call(ch, "nope"))
    }
}
