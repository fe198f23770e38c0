// Stand-in for the analytics SDK's service arguments (outside library; members called only).
package services

import android.content.Context
import logging.SdkLogger

class ServiceArgs(val context: Context) {
    val controller = Controller()

    class Controller {
        val logger = SdkLogger()
    }
}
