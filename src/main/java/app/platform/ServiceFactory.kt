/*
 * Builds a new object from the activity's application context on each call: a MulticastLockHolder
 * for kind 0, otherwise a BackgroundPreference.
 */
package app.platform

import app.daldaro.client.MainActivity
import background.BackgroundPreference

class ServiceFactory(private val activity: MainActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
        0 -> MulticastLockHolder(activity.applicationContext)
        else -> BackgroundPreference(activity.applicationContext)
    }
    }
}
