// Stand-in for the window library's layout-info holder (outside library; members called only).
package device

import android.app.Activity

class DeviceHolder {
    @JvmField var listener: LayoutListener? = null

    fun layoutInfo(activity: Activity): Any? = activity.windowManager.currentWindowMetrics.bounds

    fun interface LayoutListener {
        fun onLayoutChanged(activity: Activity, info: Any?)
    }
}
