package app.platform

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import app.capture.ProviderLambda
import app.daldaro.client.LocalNetworks
import common.SwitchLambda

class LocalNetworkCallback : ConnectivityManager.NetworkCallback() {
    /**
     * Link changes and lost networks are both forwarded to LocalNetworks for the affected network.
     */
    override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
        LocalNetworks.updateLinks(ProviderLambda(network, 5, linkProperties))
    }

    override fun onLost(network: Network) {
        LocalNetworks.updateLinks(SwitchLambda(12, network))
    }
}
