// Stand-in for the analytics SDK's shared config as the recorders and push client read it (outside library; members called only).
package config

import logging.SdkLogger

class SdkOptions {
    val logger = SdkLogger()
    val dateProvider = DateProvider()
    val optOut = false

    class DateProvider {
        fun currentTimeMillis(): Long = System.currentTimeMillis()
    }
}
