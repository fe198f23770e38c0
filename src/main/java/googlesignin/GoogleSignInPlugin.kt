/*
 * Creates a CredentialManager from the given activity and, during construction, registers a
 * ChannelHandler for this object on the "app.daldaro/google" method channel, so calls can arrive
 * as soon as the constructor returns.
 */
package googlesignin

import android.app.Activity
import androidx.credentials.CredentialManager
import app.daldaro.client.MainActivity
import j3.ChannelHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class GoogleSignInPlugin(
    activity: MainActivity,
    messenger: BinaryMessenger,
) {
    val activity: Activity = activity
    val client: CredentialManager = CredentialManager.create(activity)

    init {
        // Index 8 selects this plugin's calls in the shared handler.
        MethodChannel(messenger, "app.daldaro/google")
            .setMethodCallHandler(ChannelHandler(8, this))
    }
}
