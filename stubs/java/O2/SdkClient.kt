// Stand-in for the analytics SDK's client (outside library; members called only).
package O2

import logging.SdkLogger

class SdkClient {
    val logger = SdkLogger()
    var replaySender: Any? = null
}
