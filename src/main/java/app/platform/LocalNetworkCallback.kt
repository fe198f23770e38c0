/*
 * Forwards connectivity callbacks to LocalNetworks.updateLinks. A link-property change or a lost
 * network is each handed over as a task built from the network.
 */
package app.platform

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import N2.TaskRunner
import app.capture.ProviderLambda
import app.daldaro.client.LocalNetworks

/**
 * It is registered without a Handler, so these callbacks run on the ConnectivityManager's own
 * callback thread.
 */
class LocalNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        LocalNetworks.updateLinks(TaskRunner(network, 5, linkProperties))
    }

    override fun onLost(network: Network) {
        LocalNetworks.updateLinks(ProviderLambda(12, network))
    }
}
