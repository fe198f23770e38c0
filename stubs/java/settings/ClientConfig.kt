// Stand-in for the analytics SDK's client config (outside library; members called only).
package settings

import logging.SdkLogger

class ClientConfig {
    val logger = SdkLogger()
}
