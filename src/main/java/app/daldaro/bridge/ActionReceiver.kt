/*
 * Routes broadcasts to one of three handlers based on kind. Kind 0 finishes a WebViewActivity when
 * it gets a "close action" intent. Kind 1 turns Bluetooth pairing and bond-state broadcasts for
 * the bond manager's pending address into callbacks and results. Any other kind passes the
 * broadcast to a ScreenCaptureService. The target is cast to the type that kind implies, so a
 * mismatched kind and target throws ClassCastException when a broadcast arrives.
 */
package app.daldaro.bridge

import android.os.Build

import io.flutter.plugins.urllauncher.WebViewActivity

class ActionReceiver(val kind: Int, val target: Any) :
    android.content.BroadcastReceiver() {
    override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
        when (kind) {
            0 -> {
                if ("close action" == intent?.action) (target as WebViewActivity).finish()
            }

            1 -> {
                val bondManager = target as app.daldaro.bluetooth.BluetoothBondManager
                // API 33 added the typed getParcelableExtra overload, so older versions must use
                // the untyped one.
                val device = if (Build.VERSION.SDK_INT >= 33) intent?.getParcelableExtra(
                    android.bluetooth.BluetoothDevice.EXTRA_DEVICE,
                    android.bluetooth.BluetoothDevice::class.java
                )
                else intent?.getParcelableExtra<android.bluetooth.BluetoothDevice>(android.bluetooth.BluetoothDevice.EXTRA_DEVICE)
                val addr = device?.address
                // Drops broadcasts for any device other than the pending address, so pairing for
                // other devices never reaches the callback or reportResult.
                if (intent == null || device == null || addr == null || addr != bondManager.pendingAddress) return
                when (intent.action) {
                    android.bluetooth.BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                        val passkey =
                            intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_PAIRING_KEY, -1)
                        // Forwards only a passkey in 0..999999, for example 123456 as {address,
                        // passkey=123456}. A missing extra reads as -1 and is ignored.
                        if (passkey in 0..999999) {
                            @Suppress("UNCHECKED_CAST") (bondManager.callback as (String, Map<String?, Any?>) -> Unit).invoke(
                                "passkey",
                                mapOf<String?, Any?>("address" to addr, "passkey" to passkey)
                            )
                        }
                    }

                    android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val state =
                            intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_BOND_STATE, -1)
                        val prev =
                            intent.getIntExtra(android.bluetooth.BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)
                        when {
                            state == android.bluetooth.BluetoothDevice.BOND_BONDED -> bondManager.reportResult(
                                "bonded",
                                addr
                            )

                            // BOND_NONE counts as a failure only when the previous state was
                            // BOND_BONDING, so a drop from BOND_BONDED to BOND_NONE reports
                            // nothing.
                            state == android.bluetooth.BluetoothDevice.BOND_NONE &&
                                    prev == android.bluetooth.BluetoothDevice.BOND_BONDING -> {
                                bondManager.reportResult("failed", addr)
                            }
                        }
                    }
                }
            }

            else -> {
                (target as app.daldaro.client.mirror.ScreenCaptureService).handleBroadcast()
            }
        }
    }
}
