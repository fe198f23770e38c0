package app.daldaro.client

import android.net.LinkProperties
import android.net.Network

/** Link properties of the local (Wi-Fi, Ethernet) networks; the object itself is the lock. */
object LocalNetworks {
    var callbackRegistered = false
    val linksByNetwork: MutableMap<Network, LinkProperties> = HashMap()

    fun updateLinks(change: () -> Any?) {
        synchronized(this) { change() }
    }
}
