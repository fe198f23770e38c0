/*
 * Bonds a Bluetooth device by address from an Activity and reports the outcome through a callback
 * taking an event name and an address map; the other constructor instead holds a BondService,
 * ContextHolder and DeviceAddress and forwards bond events to the service. Fields are typed Any
 * and cast by each method, so a method called on an instance built by the wrong constructor throws
 * ClassCastException. bondDevice registers the broadcast receiver once, and reportResult and
 * unregisterBondReceiver undo that and clear pendingAddress.
 */
package app.daldaro.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.daldaro.client.MainActivity
import event.BondEvent
import holder.ContextHolder
import listener.BondEventListener
import app.daldaro.bridge.ActionReceiver
import util.EventRunnable

// Serves two roles depending on the constructor: forwarding bond events through a
// BondService, or bonding a device from an Activity and reporting the outcome.
class BluetoothBondManager : BondEventListener {

    val receiver: Any
    var pendingAddress: String? = null
    var extra: Any? = null
    /**
     * Set only after registerReceiver succeeds in bondDevice, so the receiver is never registered
     * twice or unregistered when it was never registered.
     */
    var receiverRegistered = false
    val activity: Any
    val callback: Any

    constructor(service: BondService, binding: ContextHolder, deviceAddress: DeviceAddress) {
        this.receiver = service
        this.activity = binding
        this.callback = deviceAddress
    }

    constructor(activity: MainActivity, callback: (String, Map<String, String>) -> Unit) {
        this.activity = activity
        this.callback = callback
        this.receiver = ActionReceiver(1, this)
    }

    fun unregisterBondReceiver() {
        if (receiverRegistered) {
            // A failure while unregistering is swallowed, so the flag and pendingAddress are still
            // reset.
            runCatching {
                (activity as Activity).applicationContext.unregisterReceiver(receiver as ActionReceiver)
            }
            receiverRegistered = false
        }
        pendingAddress = null
    }

    @Suppress("UNCHECKED_CAST")
    fun reportResult(eventName: String, deviceAddress: String) {
        (callback as (String, Map<String, String>) -> Unit).invoke(eventName, mapOf("address" to deviceAddress))
        // Each reported result also tears down the receiver, so a later bondDevice call registers
        // it again.
        unregisterBondReceiver()
    }

    fun bondDevice(address: String): Boolean {
        val receiver = this.receiver as ActionReceiver
        val activity = this.activity as Activity

        val manager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter: BluetoothAdapter? = manager?.adapter

        // Returns false with no state changed when Bluetooth is absent or off; a malformed address
        // makes getRemoteDevice fail and likewise returns false.
        if (adapter == null || !adapter.isEnabled) return false

        val device = runCatching<BluetoothDevice> { adapter.getRemoteDevice(address) }
            .getOrNull() ?: return false

        pendingAddress = address

        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
                addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            }
            // API 33+ requires an explicit export flag
            if (Build.VERSION.SDK_INT >= 33) {
                activity.applicationContext.registerReceiver(
                    receiver, filter, Context.RECEIVER_EXPORTED
                )
            } else {
                activity.applicationContext.registerReceiver(receiver, filter)
            }
            receiverRegistered = true
        }

        // Already bonded: report it right away instead of starting a new bond
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            reportResult("already_bonded", address)
            return true
        }

        // The bond outcome arrives later as ACTION_BOND_STATE_CHANGED, which the receiver
        // registered above listens for.
        return device.createBond()
    }

    // Hands the event to the request registered for this address, if any
    fun routeEvent(event: BondEvent) {
        (receiver as BondService).pendingRequests[callback as DeviceAddress]?.handleEvent(event)
    }

    /**
     * Posting to the service handler runs the event on that handler's thread rather than the
     * caller's.
     */
    override fun dispatchEvent(event: BondEvent) {
        (receiver as BondService).handler.post(EventRunnable(this, event, 3, false))
    }
}
