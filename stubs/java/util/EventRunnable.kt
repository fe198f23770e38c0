// Stand-in for the Bluetooth bond library's posted event runnable (outside library; constructor only).
package util

import event.BondEvent

class EventRunnable(target: Any, event: BondEvent, kind: Int, flag: Boolean) : Runnable {
    override fun run() {
    }
}
