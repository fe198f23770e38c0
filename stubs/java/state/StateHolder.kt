// Stand-ins for the camera library's state holder and connection state (outside library; members called only).
package state

import java.util.function.Supplier

class StateHolder(@JvmField val supplier: Supplier<Any?>)

class ConnectionState
