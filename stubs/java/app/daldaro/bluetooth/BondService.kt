// Stand-ins for the Bluetooth bond library's service and device key (outside library; members
// called only; not app.platform.DeviceAddress).
package app.daldaro.bluetooth

import android.os.Handler
import event.BondEvent

class BondService(@JvmField val handler: Handler) {
    @JvmField val pendingRequests: Map<DeviceAddress, BondRequest> = HashMap()

    interface BondRequest {
        fun handleEvent(event: BondEvent)
    }
}

class DeviceAddress
