/*
 * Checks that starting the launcher activity leaves the cached Dart engine running and that each
 * platform channel answers. One probe method per channel is sent through the base class's call
 * helper, and a success reply shows that the channel has a handler.
 */
package app.daldaro.client

import engine.EngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    /** The launcher start runs the engine and joins every channel of the README table. */
    @Test
    fun launchJoinsEveryChannel() {
        launch()
        // The launch must leave an engine cached under the "daldaro.main" key with Dart executing,
        // or this lookup or the assertion fails.
        assertTrue(EngineCache.getInstance().get("daldaro.main").dartExecutor.isExecutingDart)
        val probes = mapOf(
            "vault" to "prepareCore", "network" to "setLanDiscoveryActive", "device" to "readDeviceIdentity",
            "power" to "readPower", "prefs" to "clearPrefs", "continuity" to "clipboardImageFolder",
            "permissions" to "status", "lock" to "setTile", "unlock" to "notify", "coding" to "takeTapped",
            "widget" to "canPin", "hotspot" to "takePending", "bluetooth" to "openSettings",
            "camera" to "previewOff", "google" to "signOut", "background" to "isBackgroundEnabled",
        )
        for ((channel, method) in probes) {
            // Three probes carry small arguments: a false flag, an empty list, and a map with a
            // peer and a name. Every other probe is sent with null.
            val args: Any? = when (method) {
                "setLanDiscoveryActive" -> false
                "status" -> listOf<String>()
                "notify" -> mapOf("peer" to "p", "name" to "n")
                else -> null
            }
            // The channel name is the assertion message, so a failure names the channel whose
            // reply was not success. A null reply also fails, because its kind is then null.
            assertEquals(channel, "success", call("app.daldaro/$channel", method, args)?.kind)
        }
    }
}
