/*
 * Checks the background channel, which ties a wanted flag, the notification permission and the
 * core running state to two foreground services and their notifications.
 * BackgroundReachabilityService runs only while background is wanted and the core runs.
 * TransferKeepAliveService runs while a transfer is active and sums per-id progress into one
 * notification bar. Both services and ServiceBridge keep static state, so resetBackground clears
 * it and drains Robolectric's started and stopped service records before each test. Offer
 * notifications are tagged by offer id, and a tapped offer is handed back once through
 * takeOpenOffer.
 */
package background

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.PowerManager
import app.daldaro.client.AppTest
import app.daldaro.client.BackgroundReachabilityService
import app.daldaro.client.TransferKeepAliveService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundTest : AppTest() {
    private val ch = "app.daldaro/background"
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Counts the Wi-Fi locks held now; each running service holds one and releases it on destroy.
     */
    private val locks get() = shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).activeLockCount

    @Before
    fun resetBackground() {
        TransferKeepAliveService.running = false
        TransferKeepAliveService.sessions.clear()
        TransferKeepAliveService.listeners.clear()
        BackgroundReachabilityService.running = false
        ServiceBridge.openOffer = null
        ServiceBridge.setCoreRunning(app, false)
        shadowOf(app).clearStartedServices()
        // Drains leftover stop records so nextStopped() in a test sees only that test's stops.
        while (nextStopped() != null) Unit
    }

    private fun ok(value: Any?) = Reply("success", value)
    private fun nextStarted() = shadowOf(app).nextStartedService?.component?.className
    private fun nextStopped() = shadowOf(app).nextStoppedService?.component?.className

    @Test
    fun wantedFlagAndNotificationPermissionAnswerTheQueries() {
        launch()
        val asks = listOf("isBackgroundWanted", "isBackgroundEnabled", "requestNotifications", "canShowNotifications")
        // Without the permission and before opt-in, all four queries answer false.
        assertEquals(List(4) { ok(false) }, asks.map { call(ch, it) })
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // The permission alone makes requestNotifications and canShowNotifications true but leaves
        // wanted and enabled false.
        assertEquals(listOf(ok(false), ok(false), ok(true), ok(true)), asks.map { call(ch, it) })
        assertEquals(ok(true), call(ch, "setBackgroundEnabled", true))
        assertEquals(List(4) { ok(true) }, asks.map { call(ch, it) })
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS")
        // Revoking the permission leaves wanted true but enabled false, so enabled needs both the
        // flag and the permission.
        assertEquals(listOf(ok(true), ok(false)), asks.take(2).map { call(ch, it) })
        // A missing argument counts as false.
        assertEquals(ok(false), call(ch, "setBackgroundEnabled"))
        assertEquals(ok(false), call(ch, "isBackgroundWanted"))
    }

    @Test
    fun reachabilityServiceRunsOnlyWhileWantedAndCoreRuns() {
        launch()
        val brs = BackgroundReachabilityService::class.java.name
        call(ch, "setBackgroundEnabled", true)
        // Being wanted is not enough: nothing starts until the core is reported running.
        assertNull(nextStarted())
        assertEquals(ok(null), call(ch, "setCoreRunning", true))
        assertEquals(brs, nextStarted())
        val service = Robolectric.buildService(BackgroundReachabilityService::class.java).create().startCommand(0, 1)
        assertEquals(3077, shadowOf(service.get()).lastForegroundNotificationId)
        assertTrue(BackgroundReachabilityService.running)
        // The running service is in the foreground under id 3077 and holds one Wi-Fi lock.
        assertEquals(1, locks)
        call(ch, "setBackgroundEnabled", true)
        // Enabling again while the service already runs does not start it a second time.
        assertNull(nextStarted())
        // A non-Boolean value counts as not running, which stops the service.
        call(ch, "setCoreRunning", "yes")
        assertEquals(brs, nextStopped())
        service.destroy()
        assertFalse(BackgroundReachabilityService.running)
        assertEquals(0, locks)
    }

    @Test
    fun transferActiveRunsTheKeepAliveServiceAndProgressNotification() {
        launch()
        assertEquals(ok(null), call(ch, "setTransferActive", true))
        assertEquals(TransferKeepAliveService::class.java.name, nextStarted())
        val service = Robolectric.buildService(TransferKeepAliveService::class.java).create().startCommand(0, 1)
        val shadow = shadowOf(service.get())
        assertEquals(3075, shadow.lastForegroundNotificationId)
        // The keep-alive service runs in the foreground under id 3075 with service type 16 and
        // holds one Wi-Fi lock.
        assertEquals(16, service.get().foregroundServiceType)
        assertTrue(TransferKeepAliveService.running)
        assertEquals(1, locks)

        // Reads the progress bar as [progress, max].
        fun bar() = shadowOf(notifications).getNotification(3075).extras.let {
            listOf(it.getInt(Notification.EXTRA_PROGRESS), it.getInt(Notification.EXTRA_PROGRESS_MAX))
        }
        call(ch, "transferProgress", mapOf("id" to "a", "name" to "x.bin", "done" to 50, "total" to 200, "sending" to true))
        // Progress is summed over ids, and Int and Long both work. With a at 50 of 200 the bar
        // shows 250 of 1000; adding b at 150 of 200 gives 200 of 400, i.e. 500.
        assertEquals(listOf(250, 1000), bar())
        call(ch, "transferProgress", mapOf("id" to "b", "done" to 150L, "total" to 200L))
        assertEquals(listOf(500, 1000), bar())
        call(ch, "transferReceived", mapOf("id" to "a"))
        // After transferReceived for a, the bar reads 750, which matches b's 150 of 200 alone.
        assertEquals(listOf(750, 1000), bar())
        call(ch, "transferEnded", mapOf("id" to "b"))
        // With no session left, the bar is cleared to 0 of 0. A call without arguments then
        // answers null and adds no session.
        assertEquals(listOf(0, 0), bar())
        assertEquals(ok(null), call(ch, "transferProgress"))
        assertTrue(TransferKeepAliveService.sessions.isEmpty())

        call(ch, "transferProgress", mapOf("id" to "c", "total" to 9))
        // Ending the transfer clears any sessions still listed and stops the service.
        assertEquals(ok(null), call(ch, "setTransferActive", false))
        assertTrue(TransferKeepAliveService.sessions.isEmpty())
        assertEquals(TransferKeepAliveService::class.java.name, nextStopped())
        service.destroy()
        assertFalse(TransferKeepAliveService.running)
        assertEquals(0, locks)
    }

    @Test
    fun batteryOptimizationStateIsReported() {
        launch()
        assertEquals(ok(false), call(ch, "isIgnoringBatteryOptimizations"))
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(ok(true), call(ch, "isIgnoringBatteryOptimizations"))
    }

    @Test
    fun tappedOfferIsTakenOnce() {
        launch()
        val offers = listOf(mapOf("id" to "o1", "name" to "photo.jpg"), mapOf("id" to "o2", "name" to "doc.pdf"))
        assertEquals(ok(null), call(ch, "transferOffers", offers))
        // Offer notifications use id 3076, tagged by offer id, with the file name as title.
        fun shown() = notifications.activeNotifications.filter { it.id == 3076 }.associate {
            it.tag to it.notification.extras.getString(Notification.EXTRA_TITLE)
        }
        assertEquals(mapOf("o1" to "photo.jpg", "o2" to "doc.pdf"), shown())
        // Sending a shorter list cancels the offers no longer in it.
        call(ch, "transferOffers", offers.drop(1))
        assertEquals(mapOf("o2" to "doc.pdf"), shown())

        val tap = notifications.activeNotifications.single().notification.contentIntent
        val intent = shadowOf(tap).savedIntent
        assertEquals("app.daldaro.client.transfer.OPEN_OFFER", intent.action)
        tap.send()
        idle()
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds for the tapped offer's notification to go, instead of
        // asserting straight after idle().
        while (shown().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(emptyMap<String, String>(), shown())
        // The tapped offer id is returned once, then null.
        assertEquals(ok("o2"), call(ch, "takeOpenOffer"))
        assertEquals(ok(null), call(ch, "takeOpenOffer"))
    }
}
