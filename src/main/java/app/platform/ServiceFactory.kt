package app.platform

import app.daldaro.client.MainActivity

class ServiceFactory(private val activity: MainActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val a = activity
        return when (kind) {
        // Both services get the application context, not the activity.
        0 -> MulticastLockHolder(a.applicationContext)
        else -> DeviceAddress(a.applicationContext)
    }
    }
}
