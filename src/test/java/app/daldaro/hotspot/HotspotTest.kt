/*
 * Drives the hotspot method channel through the app's test harness and checks what it leaves in
 * Robolectric's notification manager, shared preferences, key store, files and Bluetooth scanner.
 * Requests are posted as tagged notifications. Their Not now action feeds a pending queue in
 * preferences, which takePending drains. setInUse keeps one untagged ongoing notification, setKeys
 * writes encrypted peer keys through HotspotChannel.EXECUTOR, and toggleScan starts or stops a
 * filtered low-power BLE scan. Most tests call launch() before using the channel; the scan test
 * calls toggleScan directly and does not.
 */
package app.daldaro.hotspot

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import android.provider.Settings
import app.daldaro.client.AppTest
import app.daldaro.client.MainActivity
import app.daldaro.client.R
import app.daldaro.client.hotspot.HotspotScanReceiver
import app.daldaro.device.toggleScan
import java.io.File
import java.security.KeyStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HotspotTest : AppTest() {
    private val hs = "app.daldaro/hotspot"
    private val nm get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Looks up a posted notification by tag and id and returns null once it is cancelled, which
     * the clear and Not now checks rely on.
     */
    private fun shown(tag: String?, id: Int) = shadowOf(nm).getNotification(tag, id)
    /**
     * toString() on a missing extra gives the text "null" rather than throwing, so a wrong title
     * shows up as an assertion failure.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * Request notifications use the peer as tag and id 3091 on a high-importance channel, while
     * the in-use channel is low importance.
     */
    @Test fun showRequestPostsRequestAndClearRequestCancelsIt() {
        launch()
        assertEquals(Reply("success"), call(hs, "showRequest", mapOf("peer" to "p1", "label" to "Desk")))
        val n = shown("p1", 3091)
        assertEquals("daldaro.hotspot.request", n.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("daldaro.hotspot.request").importance)
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("daldaro.hotspot").importance)
        assertEquals("Desk wants your hotspot", n.title())
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(n.contentIntent).savedIntent.action)
        // Action 0 reuses the content intent, which opens wireless settings. Action 1 reuses the
        // delete intent, so tapping Not now and swiping the notification away send the same
        // broadcast.
        assertEquals(n.contentIntent, n.actions[0].actionIntent)
        assertEquals(n.deleteIntent, n.actions[1].actionIntent)
        // The Not now broadcast carries the peer as an extra; the next tests show it cancels that
        // peer's notification and queues it.
        val notNow = shadowOf(n.deleteIntent).savedIntent
        assertEquals("app.daldaro.client.hotspot.NOT_NOW", notNow.action)
        assertEquals("p1", notNow.getStringExtra("peer"))
        assertEquals(Reply("success"), call(hs, "clearRequest", "p1"))
        assertNull(shown("p1", 3091))
    }

    @Test fun showRequestWithoutPeerIsIgnoredAndWithoutLabelNamesAComputer() {
        launch()
        // A request without a peer still answers success but posts nothing, while one without a
        // label falls back to generic wording.
        assertEquals(Reply("success"), call(hs, "showRequest", mapOf("label" to "Desk")))
        assertEquals(0, shadowOf(nm).size())
        call(hs, "showRequest", mapOf("peer" to "p2"))
        assertEquals("A computer wants your hotspot", shown("p2", 3091).title())
    }

    @Test fun notNowCancelsRequestAndQueuesSilencedPeerForTakePending() {
        launch()
        call(hs, "showRequest", mapOf("peer" to "p1", "label" to "Desk"))
        // Sends the Not now intent as a tap would; idle() runs the resulting broadcast on the main
        // looper before the checks.
        shown("p1", 3091).actions[1].actionIntent.send()
        idle()
        assertNull(shown("p1", 3091))
        // takePending returns each queued peer with its silence flag and empties the queue, so a
        // second call returns an empty list.
        assertEquals(Reply("success", listOf(mapOf("peer" to "p1", "silence" to true))), call(hs, "takePending"))
        assertEquals(Reply("success", emptyList<Any>()), call(hs, "takePending"))
    }

    @Test fun takePendingReadsFlagKeepsColonsInPeerAndDropsMalformed() {
        launch()
        val prefs = app.getSharedPreferences("daldaro.hotspot", 0)
        // Entries are a flag, a colon, then the peer, and only the first colon splits: "0:a:b"
        // yields peer "a:b" with silence false, while "bad" is dropped.
        prefs.edit().putStringSet("pending", setOf("0:a:b", "bad")).commit()
        assertEquals(Reply("success", listOf(mapOf("peer" to "a:b", "silence" to false))), call(hs, "takePending"))
        // After taking, the preference key is removed entirely rather than left as an empty set.
        assertFalse(prefs.contains("pending"))
    }

    @Test fun setInUseShowsOngoingTotalThenEmptyCancels() {
        launch()
        // Bytes may arrive as Long or Int and are summed across devices: 1,000,000,000 +
        // 500,000,000 = 1.5e9, shown as "1.5 GB". A blank label becomes "Unnamed device", and
        // labels are joined with ", ".
        call(hs, "setInUse", listOf(mapOf("label" to "Desk", "bytes" to 1_000_000_000L), mapOf("label" to " ", "bytes" to 500_000_000)))
        val n = shown(null, 3092)
        assertEquals("daldaro.hotspot", n.channelId)
        assertEquals("Desk, Unnamed device are using your hotspot", n.title())
        assertEquals("1.5 GB used", n.text())
        assertEquals(R.drawable.ic_daldaro, n.smallIcon.resId)
        assertEquals(app.getColor(R.color.uc_tileHotspot), n.color)
        // Masks off other flags so only ongoing and only-alert-once are checked; with
        // only-alert-once, updates replace the notification without alerting again.
        assertEquals(Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE,
            n.flags and (Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE))
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // An empty device list cancels the in-use notification instead of posting a zero total.
        assertEquals(Reply("success"), call(hs, "setInUse", emptyList<Any>()))
        assertNull(shown(null, 3092))
    }

    @Test fun setInUseSizeUnitsAndSingularTitle() {
        launch()
        // Units step by 1000 and round: 2,400,000 gives "2 MB", 1,500 rounds up to "2 KB", and 999
        // stays in bytes. A single device gives the singular "is using" title.
        for ((bytes, text) in listOf(2_400_000 to "2 MB used", 1_500 to "2 KB used", 999 to "999 bytes used")) {
            call(hs, "setInUse", listOf(mapOf("label" to "Desk", "bytes" to bytes)))
            assertEquals("Desk is using your hotspot", shown(null, 3092).title())
            assertEquals(text, shown(null, 3092).text())
        }
    }

    @Test fun setKeysStoresValidPeersEncryptedAndEmptyListDeletesFileAndKey() {
        launch()
        // Builds a 64-character hex key for the bytes 0xe0 through 0xff: it = 0 gives "e0" and it
        // = 31 gives "ff", matching the ByteArray expected below.
        val hex = (0 until 32).joinToString("") { "%02x".format(0xe0 + it) }
        // Only the first entry is kept: "zz" is not a 32-byte hex key and the third entry has no
        // peer, so loadPeers returns just p1.
        val keys = listOf(mapOf("peer" to "p1", "key" to hex, "label" to "Desk"), mapOf("peer" to "p2", "key" to "zz"), mapOf("key" to hex))
        assertEquals(Reply("success"), call(hs, "setKeys", keys))
        // The write runs on HotspotChannel.EXECUTOR, so the test waits on an empty task on that
        // executor before reading the file.
        HotspotChannel.EXECUTOR.submit {}.get()
        val file = File(app.noBackupFilesDir, "hotspot/keys.bin")
        // The peer id must not appear as plain bytes in the file. ISO-8859-1 maps each byte to one
        // char, so the search covers every byte.
        assertFalse(String(file.readBytes(), Charsets.ISO_8859_1).contains("p1"))
        assertEquals(listOf(HotspotPeer(ByteArray(32) { (0xe0 + it).toByte() }, "p1", "Desk")), PeerStore(app).loadPeers())
        call(hs, "setKeys", emptyList<Any>())
        HotspotChannel.EXECUTOR.submit {}.get()
        assertFalse(file.exists())
        // An empty list removes both the key file and its key-store alias, not just the peer
        // entries.
        assertFalse(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias("app.daldaro.hotspot.keys.v1"))
    }

    @Test fun openSettingsOpensWirelessSettings() {
        val activity = launch().get()
        assertEquals(Reply("success", true), call(hs, "openSettings"))
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    // toggleScan has no caller in the app, so it is started directly.
    @Test fun toggleScanStartsOneFilteredScanOnlyWithScanPermissionAndStops() {
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Before BLUETOOTH_SCAN is granted, the call starts nothing.
        toggleScan(app, true)
        assertTrue(scanner.activeScans.isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // Two starts in a row leave a single active scan, so repeated calls do not stack scans.
        toggleScan(app, true)
        toggleScan(app, true)
        val scan = scanner.activeScans.single()
        val filter = scan.scanFilters().single()
        assertEquals(ParcelUuid(HotspotBleConstants.SERVICE_UUID), filter.serviceDataUuid)
        // The filter matches service data under the service UUID whose byte equals 1 under a full
        // 0xFF mask (-1 as a signed byte).
        assertArrayEquals(byteArrayOf(1), filter.serviceData)
        assertArrayEquals(byteArrayOf(-1), filter.serviceDataMask)
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, scan.scanSettings()!!.scanMode)
        assertEquals(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scan.scanSettings()!!.callbackType)
        // Matches are delivered as a broadcast to HotspotScanReceiver with the FOUND action
        // through a PendingIntent, not to a callback object.
        val target = shadowOf(scan.pendingIntent()).savedIntent
        assertEquals("app.daldaro.client.hotspot.FOUND", target.action)
        assertEquals(HotspotScanReceiver::class.java.name, target.component!!.className)
        toggleScan(app, false)
        assertTrue(scanner.activeScans.isEmpty())
    }
}
