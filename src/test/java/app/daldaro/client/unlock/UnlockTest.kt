/*
 * Covers the unlock channel: the ongoing unlock notification, the unlock key, and approve. approve
 * waits for the phone's Bluetooth LE advertisement, then opens an approval activity whose
 * biometric prompt leads to a signature over the challenge. approve is sent without waiting,
 * because its reply arrives only after the scan and the prompt end; tests then inject scan
 * results, drive the prompt through its shadow, and read the reply. The pending approval lives in
 * UnlockNotifier.pendingApproval, which is cleared before every test. UnlockLaunchActivity asks
 * Dart to unlock, retries while Dart cannot answer, and toasts the outcome.
 */
package app.daldaro.client.unlock

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import app.daldaro.client.AppTest
import app.daldaro.client.MainActivity
import app.daldaro.hostkeys.AndroidKeyStoreProvider
import app.unlock.UnlockNotifier
import app.unlock.UnlockScanner
import io.flutter.plugin.common.MethodChannel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class UnlockTest : AppTest() {
    private val channel = "app.daldaro/unlock"
    /**
     * The challenge bytes sent for signing; a successful approval returns a signature over them.
     */
    private val data = "challenge".toByteArray()
    /**
     * The payload the phone's advertisement must carry for an approval to go ahead.
     */
    private val expected = byteArrayOf(5, 6, 7)

    @Before
    fun resetUnlock() {
        UnlockNotifier.pendingApproval = null
        // Drops any prompt or session left from an earlier test.
        ShadowBiometricPrompt.reset()
    }

    /** Sends approve; its reply comes later, so it is read through the returned function (code only). */
    private fun approve(): () -> Reply? =
        send(channel, "approve", mapOf("data" to data, "expected" to expected)).let { reply -> { reply()?.copy(message = null) } }

    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter

    private fun bluetoothReady() {
        // Scan permission and an enabled adapter are both needed; without either one, approve
        // fails at once, as the error test shows.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN")
        shadowOf(adapter).setEnabled(true)
    }

    /** The phone's own advertisement, as the running scan reports it. */
    private fun advertise(payload: ByteArray, rssi: Int) {
        val uuid = UnlockScanner.SERVICE_UUID
        // Builds one advertising field. A length byte of 17 plus the payload size covers the type
        // byte 0x21 (service data with a 128-bit UUID), the UUID written little-endian as its low
        // half then its high half, and the payload. The buffer is one byte longer, which leaves a
        // trailing zero.
        val bytes = ByteBuffer.allocate(19 + payload.size).order(ByteOrder.LITTLE_ENDIAN)
            .put((17 + payload.size).toByte()).put(0x21)
            .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).put(payload).array()
        // The result pairs that record with a fixed device address and the given signal strength.
        // It goes to every registered scan callback, and idle then lets the main thread handle it.
        val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(bytes), rssi, 0)
        Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, result) }
        idle()
    }

    private fun approvalActivity(): UnlockApprovalActivity {
        // Robolectric records the started intent but does not run it, so the activity is built
        // from that intent to make its prompt appear.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UnlockApprovalActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(UnlockApprovalActivity::class.java, intent).setup().get()
    }

    @Test
    fun notifyShowsTheUnlockNotification() {
        launch()
        assertEquals(Reply("success", null), call(channel, "notify", mapOf("peer" to "p1", "name" to "Desk")))
        val manager = app.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).getNotification("p1", 3086)
        assertEquals("Unlock Desk?", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(channel, shown.channelId)
        // The notification channel shares the method channel's name and has low importance. The
        // notification is ongoing and times out after 150000 ms, which is 150 seconds.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(channel).importance)
        assertTrue(shown.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(150_000L, shown.timeoutAfter)
        // Tapping the notification opens UnlockLaunchActivity with the peer as an extra.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(UnlockLaunchActivity::class.java.name, open.component?.className)
        assertEquals("p1", open.getStringExtra("peer"))
        // Without a name the peer is shown.
        call(channel, "notify", mapOf("peer" to "p2"))
        assertEquals("Unlock p2?", shadowOf(manager).getNotification("p2", 3086).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun createKeyMakesTheUnlockKeyOnce() {
        launch()
        // createKey returns an X.509-encoded EC public key. A second call returns the same bytes,
        // so the key is made only once.
        val key = call(channel, "createKey")!!.value as ByteArray
        assertEquals("EC", KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(key)).algorithm)
        assertArrayEquals(key, call(channel, "createKey")!!.value as ByteArray)
    }

    @Test
    fun approveSignsWhenThePhoneIsNearAndTheUserConfirms() {
        launch()
        val publicKey = call(channel, "createKey")!!.value as ByteArray
        bluetoothReady()
        val reply = approve()
        // An advertisement carrying the expected payload at -60 is enough to start the approval
        // activity.
        advertise(expected, -60)
        approvalActivity()
        val prompt = ShadowBiometricPrompt.getCurrentPrompt()!!
        // The prompt's crypto object and its authentication callback are read by reflection, so a
        // success can be delivered that carries the same crypto object the app supplied.
        val crypto = ReflectionHelpers.getField<BiometricPrompt.CryptoObject>(prompt, "mCryptoObject")
        val session = ReflectionHelpers.getStaticField<Any>(ShadowBiometricPrompt::class.java, "currentAuthenticateSession")
        val callback = ReflectionHelpers.getField<BiometricPrompt.AuthenticationCallback>(session, "callback")
        AndroidKeyStoreProvider.authenticate()
        callback.onAuthenticationSucceeded(
            ReflectionHelpers.callConstructor(
                BiometricPrompt.AuthenticationResult::class.java,
                ReflectionHelpers.ClassParameter.from(BiometricPrompt.CryptoObject::class.java, crypto),
                ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, 2),
            )
        )
        // The reply is a signature that verifies over the challenge with SHA256withECDSA under the
        // key from createKey, and the pending approval is cleared afterwards.
        val signature = reply()!!.value as ByteArray
        val verify = Signature.getInstance("SHA256withECDSA")
        verify.initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publicKey)))
        verify.update(data)
        assertTrue(verify.verify(signature))
        assertNull(UnlockNotifier.pendingApproval)
    }

    @Test
    fun approveEndsWithTheReasonTheScanGives() {
        launch()
        call(channel, "createKey")
        // A call without the expected payload fails and parks nothing.
        assertEquals("error", call(channel, "approve", mapOf("data" to data))!!.kind)
        // Without scan permission, approve fails with bluetoothPermission; with permission but the
        // adapter off, it fails with bluetoothOff.
        assertEquals(Reply("error", "bluetoothPermission"), approve()())
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN")
        shadowOf(adapter).setEnabled(false)
        assertEquals(Reply("error", "bluetoothOff"), approve()())
        shadowOf(adapter).setEnabled(true)
        val far = approve()
        // While one approval is pending, a second one is refused as busy.
        assertEquals(Reply("error", "busy"), approve()())
        // The expected payload at -90 and a one-byte payload at -50 both fail to complete it.
        // After four seconds the pending call fails with far, and no scan callbacks remain
        // registered.
        advertise(expected, -90)
        advertise(byteArrayOf(1), -50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(Reply("error", "far"), far())
        assertTrue(Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }

    @Test
    fun approvalEndsWithoutKeyOnCancelFailureOrTimeout() {
        launch()
        bluetoothReady()
        var reply = approve()
        advertise(expected, -60)
        approvalActivity()
        // Before createKey, reaching the approval activity ends the call with unavailable.
        assertEquals(Reply("error", "unavailable"), reply())
        call(channel, "createKey")
        reply = approve()
        advertise(expected, -60)
        val activity = approvalActivity()
        // The user cancelling the prompt ends the call with cancelled and finishes the activity.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "no")
        idle()
        assertEquals(Reply("error", "cancelled"), reply())
        assertTrue(activity.isFinishing)
        // A success that hands back no signature cannot sign.
        reply = approve()
        advertise(expected, -60)
        approvalActivity()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idle()
        assertEquals(Reply("error", "sign_failed"), reply())
        reply = approve()
        advertise(expected, -60)
        approvalActivity()
        // Sixty seconds with no answer from the prompt end the call with expired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(Reply("error", "expired"), reply())
    }

    @Test
    fun launchAsksDartToUnlockAndShowsTheAnswer() {
        launch()
        call(channel, "notify", mapOf("peer" to "p1"))
        val manager = app.getSystemService(NotificationManager::class.java)
        // The launch activity is built from the notification's content intent, as a tap would
        // start it.
        val intent = shadowOf(shadowOf(manager).getNotification("p1", 3086).contentIntent).savedIntent
        // Answers are used in order. Not implemented and starting each cause another try; the
        // third try gets success with open true. The fourth answer, denied, goes to the second
        // activity.
        val answers = mutableListOf<(MethodChannel.Result) -> Unit>(
            { it.notImplemented() },
            { it.error("starting", null, null) },
            { it.success(mapOf("message" to "Unlocked", "open" to true)) },
            { it.error("denied", "Not allowed", null) },
        )
        dartAnswer = { answers.removeAt(0)(it.reply!!) }
        val unlocking = Robolectric.buildActivity(UnlockLaunchActivity::class.java, intent).setup().get()
        // Two seconds cover the retries, giving three unlock sends for p1. The success toasts its
        // message, opens MainActivity, and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val sends = dartCalls.filter { it.channel == channel && it.method == "unlock" }
        assertEquals(listOf("p1", "p1", "p1"), sends.map { it.arguments })
        assertEquals("Unlocked", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(unlocking.isFinishing)
        // A denied answer toasts its message, finishes the activity, and opens nothing.
        val denied = Robolectric.buildActivity(UnlockLaunchActivity::class.java, intent).setup().get()
        assertEquals("Not allowed", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
        // No answer at all: ten tries, a second apart, then it gives up.
        dartAnswer = { it.reply?.notImplemented() }
        dartCalls.clear()
        val silent = Robolectric.buildActivity(UnlockLaunchActivity::class.java, intent).setup().get()
        // Fifteen seconds of looper time are more than ten tries need, so the count of ten is
        // exact.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(10, dartCalls.size)
        assertTrue(silent.isFinishing)
    }
}
