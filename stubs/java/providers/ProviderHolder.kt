// Stand-in for the camera library's provider holder (outside library; members called only).
package providers

import java.util.function.Supplier

class ProviderHolder(@JvmField val supplier: Supplier<Any?>)
