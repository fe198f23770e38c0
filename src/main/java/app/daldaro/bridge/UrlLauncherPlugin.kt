/*
 * Wires five url_launcher pigeon API names to UrlLauncherApiHandler instances when the plugin
 * attaches to the engine. It then keeps the X_3 field of the stored urlLauncher set to binding.e()
 * while an activity is attached, and null otherwise. onAttachedToEngine must run first, because
 * the activity callbacks log with Log.wtf and return early while urlLauncher is still null.
 * Reattaching or detaching for a configuration change reuses the plain attach and detach paths.
 */
package app.daldaro.bridge

import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * Registers the url_launcher message channels and keeps the launcher's activity up to date.
 */
class UrlLauncherPlugin : u3.a_2, v3.a_2 {
    /**
     * Assigned only in onAttachedToEngine and stays null until then.
     */
    var urlLauncher: C1.b_2? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val urlLauncher = C1.b_2(binding.a)
        this.urlLauncher = urlLauncher

        val messenger = binding.b
        val channelSuffix = ""
        // The handler index selects which API call the channel serves.
        x3.a_2(
            messenger,
            "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi.canLaunchUrl" + channelSuffix,
            UrlLauncherApi.codec
        ).g(UrlLauncherApiHandler(urlLauncher, 0))
        // All five registrations share one urlLauncher instance and codec. Only the name and index
        // differ, running from 0 for canLaunchUrl to 4 for closeWebView.
        x3.a_2(
            messenger,
            "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi.launchUrl" + channelSuffix,
            UrlLauncherApi.codec
        ).g(UrlLauncherApiHandler(urlLauncher, 1))
        x3.a_2(
            messenger,
            "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi.openUrlInApp" + channelSuffix,
            UrlLauncherApi.codec
        ).g(UrlLauncherApiHandler(urlLauncher, 2))
        x3.a_2(
            messenger,
            "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi.supportsCustomTabs" + channelSuffix,
            UrlLauncherApi.codec
        ).g(UrlLauncherApiHandler(urlLauncher, 3))
        x3.a_2(
            messenger,
            "dev.flutter.pigeon.url_launcher_android.UrlLauncherApi.closeWebView" + channelSuffix,
            UrlLauncherApi.codec
        ).g(UrlLauncherApiHandler(urlLauncher, 4))
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val urlLauncher = this.urlLauncher
        if (urlLauncher == null) {
            Log.wtf("UrlLauncherPlugin", "urlLauncher was never set.")
            return
        }

        // Overwritten on every attach, including a reattach after a configuration change.
        urlLauncher.X_3 = binding.e()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        val urlLauncher = this.urlLauncher
        if (urlLauncher == null) {
            Log.wtf("UrlLauncherPlugin", "urlLauncher was never set.")
            return
        }

        // Cleared so that nothing from the previous binding stays on urlLauncher until the next
        // attach.
        urlLauncher.X_3 = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        this.onDetachedFromActivity()
    }
}
