/*
 * Calls the bluetooth channel's bond and openSettings methods as the Dart side would and checks
 * what reaches Dart. A bond call replies at once. Asking for BLUETOOTH_CONNECT, creating the bond
 * and the system broadcasts come after that reply. The app turns those broadcasts into passkey,
 * bonded, already_bonded or failed events on the same channel.
 */
package app.daldaro.bluetooth

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.provider.Settings
import app.daldaro.client.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BondTest : AppTest() {
    private val bt = "app.daldaro/bluetooth"
    private val addr = "AA:BB:CC:DD:EE:01"
    private val other = "AA:BB:CC:DD:EE:02"
    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    /**
     * Keeps only the app's calls on the bluetooth channel, as method and arguments pairs, so calls
     * on other channels never disturb the event lists compared below.
     */
    private fun events() = dartCalls.filter { it.channel == bt }.map { it.method to it.arguments }

    /**
     * Broadcasts an intent naming the device by address, plus any int extras, then drains the main
     * looper so the app's receiver has run before the caller asserts.
     */
    private fun send(action: String, address: String, vararg extras: Pair<String, Int>) {
        val intent = Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address))
        for ((k, v) in extras) intent.putExtra(k, v)
        app.sendBroadcast(intent)
        idle()
    }

    @Test fun bondAsksForConnectThenBondsAndReportsPasskeyAndBonded() {
        val activity = launch().get()
        shadowOf(adapter).setEnabled(true)
        // Lets the shadow's createBond succeed, which is what moves the device to BOND_BONDED once
        // the permission arrives.
        shadowOf(adapter.getRemoteDevice(addr)).setCreatedBond(true)
        // The call succeeds before any permission is granted; the bond waits for the permission
        // answer.
        assertEquals(Reply("success", true), call(bt, "bond", addr))
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(3078, asked.requestCode)
        assertArrayEquals(arrayOf(BLUETOOTH_CONNECT), asked.requestedPermissions)
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT)
        // Delivering the result with the same request code and 0, the granted value, is what lets
        // the waiting bond go ahead.
        activity.onRequestPermissionsResult(3078, arrayOf(BLUETOOTH_CONNECT), intArrayOf(0))
        // createBond() ran: the shadow device moves to BOND_BONDED.
        assertEquals(BluetoothDevice.BOND_BONDED, adapter.getRemoteDevice(addr).bondState)
        send(BluetoothDevice.ACTION_PAIRING_REQUEST, addr, BluetoothDevice.EXTRA_PAIRING_KEY to 123456)
        send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, addr, BluetoothDevice.EXTRA_BOND_STATE to BluetoothDevice.BOND_BONDED)
        assertEquals(listOf("passkey" to mapOf("address" to addr, "passkey" to 123456), "bonded" to mapOf("address" to addr)), events())
    }

    @Test fun bondRejectsBadAddressAndAdapterOffReportsAlreadyBondedAndFailed() {
        launch()
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT)
        // No address, a malformed one, and a valid one while the adapter is still off each answer
        // false.
        assertEquals(Reply("success", false), call(bt, "bond"))
        assertEquals(Reply("success", false), call(bt, "bond", "not-an-address"))
        assertEquals(Reply("success", false), call(bt, "bond", addr))
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter.getRemoteDevice(addr)).setBondState(BluetoothDevice.BOND_BONDED)
        // A device that is already bonded still answers true and is reported as already_bonded.
        assertEquals(Reply("success", true), call(bt, "bond", addr))
        shadowOf(adapter.getRemoteDevice(other)).setCreatedBond(true)
        assertEquals(Reply("success", true), call(bt, "bond", other))
        val failed = arrayOf(BluetoothDevice.EXTRA_BOND_STATE to BluetoothDevice.BOND_NONE,
            BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE to BluetoothDevice.BOND_BONDING)
        send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, addr, *failed) // not the pending device: dropped
        send(BluetoothDevice.ACTION_PAIRING_REQUEST, other) // no passkey: dropped
        send(BluetoothDevice.ACTION_BOND_STATE_CHANGED, other, *failed)
        assertEquals(listOf("already_bonded" to mapOf("address" to addr), "failed" to mapOf("address" to other)), events())
    }

    @Test fun openSettingsOpensBluetoothSettings() {
        val activity = launch().get()
        assertEquals(Reply("success", true), call(bt, "openSettings"))
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
