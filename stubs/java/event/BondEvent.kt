// Stand-in for the Bluetooth bond library's event (outside library; type only).
package event

class BondEvent
