/*
 * Connects platform code to one Flutter engine through the engine's binary messenger. First,
 * unless LocalNetworks already records a registered callback, it registers a callback for local
 * networks. It then installs a handler on each app.daldaro method channel. The network step runs
 * under the LocalNetworks monitor and its callbackRegistered flag, so later calls for other
 * engines skip it once it has succeeded. Every channel except background gets a
 * NativeMethodHandler that differs only by an integer kind. Calling again for the same engine
 * replaces the handlers on those channel names.
 */
package app.platform

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.feedback.PluginDispatcher
import app.daldaro.bridge.NativeMethodHandler
import app.daldaro.client.LocalNetworks
import auth.pending.CodingNotifier
import background.BackgroundPreference
import app.unlock.UnlockNotifier
import engine.CachedEngine
import io.flutter.plugin.common.MethodChannel

internal object ChannelRegistrar {
    var wifiLockHolder: MulticastLockHolder? = null
    fun registerChannels(context: Context, flutterEngine: CachedEngine) {
        val binaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        val applicationContext = context.applicationContext
        // The flag is checked and set under the same monitor, so two engines set up at once cannot
        // both register the callback.
        synchronized(LocalNetworks) {
            if (!LocalNetworks.callbackRegistered) {
                // The safe cast gives null instead of throwing. In that case nothing is registered
                // and the flag stays false, so a later call tries again.
                val connectivityManager =
                    applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                if (connectivityManager != null) {
                    // Wi-Fi and Ethernet networks, including ones without internet access.
                    val request = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build()
                    // If registerNetworkCallback throws, the exception is swallowed and the flag
                    // stays false, so the next registerChannels call retries.
                    LocalNetworks.callbackRegistered = runCatching {
                        connectivityManager.registerNetworkCallback(request, LocalNetworkCallback())
                    }.isSuccess
                }
            }
        }
        MethodChannel(binaryMessenger, "app.daldaro/widget")
            .setMethodCallHandler(NativeMethodHandler(context, 8))
        // These objects are only constructed; no reference to them is kept here.
        UnlockNotifier(context, binaryMessenger)
        // The same backgroundPreference is handed to the background dispatcher below.
        val backgroundPreference = BackgroundPreference(context)
        MethodChannel(binaryMessenger, "app.daldaro/vault")
            .setMethodCallHandler(NativeMethodHandler(context, 1))
        MethodChannel(binaryMessenger, "app.daldaro/network")
            .setMethodCallHandler(NativeMethodHandler(context, 2))
        MethodChannel(binaryMessenger, "app.daldaro/device")
            .setMethodCallHandler(NativeMethodHandler(context, 3))
        MethodChannel(binaryMessenger, "app.daldaro/power")
            .setMethodCallHandler(NativeMethodHandler(context, 4))
        MethodChannel(binaryMessenger, "app.daldaro/prefs")
            .setMethodCallHandler(NativeMethodHandler(context, 5))
        // Only the background channel is served by a PluginDispatcher, which takes the shared
        // backgroundPreference and kind 8.
        MethodChannel(binaryMessenger, "app.daldaro/background")
            .setMethodCallHandler(
                PluginDispatcher(
                    backgroundPreference,
                    8,
                    context,
                ),
            )
        // It is built with a null activity because registration here starts from a context, not an
        // activity.
        CodingNotifier(
            context = context, activity = null, messenger = binaryMessenger,
        )
        MethodChannel(binaryMessenger, "app.daldaro/lock")
            .setMethodCallHandler(NativeMethodHandler(context, 6))
        MethodChannel(binaryMessenger, "app.daldaro/continuity")
            .setMethodCallHandler(NativeMethodHandler(context, 7))
    }
}
