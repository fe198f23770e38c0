/*
 * Checks the permissions channel. status maps app-level keys to granted, denied or unknown.
 * request shows the system dialog and answers once MainActivity gets the result. openAppSettings
 * opens this app's details page.
 */
package app.daldaro.client

import android.Manifest.permission.BLUETOOTH_SCAN
import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.content.Intent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionsTest : AppTest() {
    private val p = "app.daldaro/permissions"

    /** A non-list argument reads as no keys. */
    @Test
    fun statusMapsEachKey() {
        launch()
        shadowOf(app).grantPermissions(CAMERA, BLUETOOTH_SCAN)
        // Granting BLUETOOTH_SCAN alone still leaves bluetooth denied, and the wifi key reports
        // unknown.
        val expected = mapOf("camera" to "granted", "microphone" to "denied", "bluetooth" to "denied", "wifi" to "unknown")
        assertEquals(expected, call(p, "status", listOf("camera", "microphone", "bluetooth", "wifi"))!!.value)
        assertEquals(emptyMap<String, String>(), call(p, "status", "camera")!!.value)
    }

    /** Asks with 3088, answers once MainActivity gets the result; asked and refused = blocked. */
    @Test
    fun requestAnswersAfterTheDialog() {
        val activity = launch().get()
        val answer = send(p, "request", listOf("camera", "microphone"))
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(3088, asked.requestCode)
        // The microphone key asks for RECORD_AUDIO.
        assertArrayEquals(arrayOf(CAMERA, RECORD_AUDIO), asked.requestedPermissions)
        // No answer exists until the permission result arrives.
        assertNull(answer())
        shadowOf(app).grantPermissions(CAMERA)
        activity.onRequestPermissionsResult(3088, asked.requestedPermissions, intArrayOf(0, -1))
        assertEquals(mapOf("camera" to "granted", "microphone" to "blocked"), answer()!!.value)
    }

    @Test
    fun requestAnswersAtOnceWhenNothingToAskOrOneIsPending() {
        val activity = launch().get()
        shadowOf(app).grantPermissions(CAMERA)
        assertEquals(mapOf("camera" to "granted"), call(p, "request", listOf("camera"))!!.value)
        // Nothing was missing, so no dialog was shown.
        assertNull(shadowOf(activity).lastRequestedPermission)
        // This request opens a dialog and its answer waits, so call sees no reply yet.
        assertNull(call(p, "request", listOf("microphone")))
        // A second request while that one waits answers at once, with microphone as blocked.
        assertEquals(mapOf("microphone" to "blocked"), call(p, "request", listOf("microphone"))!!.value)
    }

    @Test
    fun openAppSettingsShowsThisAppsDetails() {
        launch()
        assertEquals(true, call(p, "openAppSettings")!!.value)
        val open = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", open.action)
        assertEquals("package:app.daldaro.client", open.dataString)
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
