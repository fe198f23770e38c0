// Stand-in for the Bluetooth bond library's event listener (outside library).
package listener

import event.BondEvent

interface BondEventListener {
    fun dispatchEvent(event: BondEvent)
}
