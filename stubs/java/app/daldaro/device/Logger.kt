// Stand-ins for the camera library's logger and device lists (outside library; members called only).
package app.daldaro.device

import android.util.Log

object Logger {
    @JvmStatic fun isLoggable(level: Int, tag: String): Boolean = Log.isLoggable(tag, level)
    @JvmStatic fun log(tag: String, message: String) { Log.i(tag, message) }
    @JvmStatic fun debug(tag: String, message: String) { Log.d(tag, message) }
    @JvmStatic fun warn(tag: String, message: String) { Log.w(tag, message) }
}

object E_2 {
    @JvmStatic fun e(level: Int, tag: String): Boolean = Log.isLoggable(tag, level)
    @JvmStatic fun b(tag: String, message: String) { Log.e(tag, message) }
}

object DeviceChecks {
    @JvmStatic fun isAffectedDevice(): Boolean = false
}

object ModelChecks {
    @JvmStatic fun isAffectedModel(): Boolean = false
}

object VendorChecks {
    @JvmStatic fun isAffectedDeviceOne(): Boolean = false
    @JvmStatic fun isAffectedDeviceTwo(): Boolean = false
    @JvmStatic fun isAffectedDeviceThree(): Boolean = false
    @JvmStatic fun isAffectedDeviceFour(): Boolean = false
}
