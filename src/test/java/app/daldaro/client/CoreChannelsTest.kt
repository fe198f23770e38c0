/*
 * Checks the network, device, power and prefs channels as the Dart side calls them, against
 * Robolectric shadows of WifiManager, Settings, BatteryManager and ConnectivityManager. Each test
 * sets the system state, launches MainActivity and compares replies. Device settings are read at
 * call time, so a change made after launch shows in the next reply.
 */
package app.daldaro.client

import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

class CoreChannelsTest : AppTest() {
    /**
     * Gives the reply's value as a map, or null when the app reports no identity.
     */
    private fun identity() = call("app.daldaro/device", "readDeviceIdentity")!!.value as Map<*, *>?

    @Test
    fun lanDiscoveryTakesAndDropsTheMulticastLock() {
        launch()
        val wifi = shadowOf(app.getSystemService(WifiManager::class.java))
        assertEquals(Reply("success"), call("app.daldaro/network", "setLanDiscoveryActive", true))
        // Turning discovery on holds one Wi-Fi lock; turning it off releases it, back to zero.
        assertEquals(1, wifi.activeLockCount)
        call("app.daldaro/network", "setLanDiscoveryActive", false)
        assertEquals(0, wifi.activeLockCount)
        // A non-Boolean argument answers notImplemented.
        assertEquals(Reply("notImplemented"), call("app.daldaro/network", "setLanDiscoveryActive", "on"))
    }

    @Test
    fun deviceIdentityHashesTheAndroidId() {
        Settings.Secure.putString(app.contentResolver, "android_id", "0123abcd")
        launch()
        val id = identity()!!
        // The expected key is SHA-256 over the fixed domain string's bytes followed by the Android
        // ID's bytes.
        val key = MessageDigest.getInstance("SHA-256").digest("daldaro/device-hardware-key/v1".toByteArray() + "0123abcd".toByteArray())
        assertArrayEquals(key, id["hardwareKey"] as ByteArray)
        assertEquals("android", id["platform"])
        Settings.Secure.putString(app.contentResolver, "android_id", " ")
        // A blank Android ID gives no identity at all.
        assertEquals(null, identity())
    }

    @Test
    fun deviceLabelSkipsBlankNamesCollapsesSpaceAndCutsAt64Bytes() {
        Settings.Secure.putString(app.contentResolver, "android_id", "0123abcd")
        Settings.Global.putString(app.contentResolver, "device_name", " \t ")
        Settings.Secure.putString(app.contentResolver, "bluetooth_name", " Lab\n\n" + "é".repeat(40))
        launch()
        // The blank device_name is passed over for bluetooth_name. Its leading space is dropped,
        // the two newlines become one space, and the rest is cut to 64 UTF-8 bytes. "Lab " is 4
        // bytes and each é is 2, so 30 of them make 64; a 31st would make 66.
        assertEquals("Lab " + "é".repeat(30), identity()!!["label"])
    }

    @Test
    fun readPowerReportsBatteryChargingAndMetered() {
        launch()
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        // No active network reads as not metered.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val expected = mapOf("batteryPercent" to 57, "charging" to true, "metered" to false)
        assertEquals(Reply("success", expected), call("app.daldaro/power", "readPower"))
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 101)
        // With a capacity of 101, batteryPercent reads as null.
        assertEquals(null, (call("app.daldaro/power", "readPower")!!.value as Map<*, *>)["batteryPercent"])
    }

    @Test
    fun prefsWriteReadRemoveAndClear() {
        launch()
        val p = "app.daldaro/prefs"
        call(p, "writePref", mapOf("key" to "theme", "value" to "dark"))
        call(p, "writePref", mapOf("key" to "lang", "value" to "ko"))
        assertEquals("dark", call(p, "readPref", mapOf("key" to "theme"))!!.value)
        call(p, "writePref", mapOf("key" to "theme", "value" to ""))
        // Writing an empty value leaves the key with no value: the read succeeds with null.
        assertEquals(Reply("success"), call(p, "readPref", mapOf("key" to "theme")))
        call(p, "clearPrefs")
        assertEquals(Reply("success"), call(p, "readPref", mapOf("key" to "lang")))
        // An empty key is refused with invalid_key.
        assertEquals("invalid_key", call(p, "writePref", mapOf("key" to "", "value" to "x"))!!.value)
    }

    @Test
    fun localNetworkCallbackTracksLinks() {
        launch()
        // launch registers exactly one callback here; resetHost clears
        // LocalNetworks.callbackRegistered before each test.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(7)
        val links = LinkProperties()
        callback.onLinkPropertiesChanged(network, links)
        // The map keeps the very LinkProperties instance passed in, keyed by network.
        assertSame(links, LocalNetworks.linksByNetwork[network])
        callback.onLost(network)
        assertFalse(network in LocalNetworks.linksByNetwork)
    }
}
