/*
 * Owns at most one Wi-Fi multicast lock, acquired and released through setMulticastEnabled. close
 * disables the lock, so the holder also works with use.
 */
package app.platform

import android.content.Context
import android.net.wifi.WifiManager

class MulticastLockHolder(context: Context) : AutoCloseable {
    private val wifiManager = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as WifiManager
    private var lock: WifiManager.MulticastLock? = null

    @Synchronized
    fun setMulticastEnabled(enabled: Boolean) {
        if (enabled) {
            // Enabling while the lock is held returns early, so repeated calls never stack up
            // locks.
            if (lock?.isHeld == true) return
            // Because the lock is not reference-counted, one release undoes the acquire however
            // many times enable was called.
            lock = wifiManager.createMulticastLock("daldaro:lan-discovery")
                .apply { setReferenceCounted(false); acquire() }
        } else {
            if (lock?.isHeld == true) {
                lock?.release()
            }
            lock = null
        }
    }

    @Synchronized
    override fun close() {
        setMulticastEnabled(false)
    }
}
