// Stand-in for the analytics SDK's carrier-name provider (outside library; members called only).
package platform

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

class CarrierNameProvider(val context: Context) {
    var carrierName: String? = null
    val isLoading = AtomicBoolean()
}
