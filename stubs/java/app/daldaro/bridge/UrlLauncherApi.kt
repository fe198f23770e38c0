// Stand-in for the url_launcher plugin's message API (outside library; members called only): each
// handler serves one call of the API, chosen by its index in the order of the channel names.
package app.daldaro.bridge

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.urllauncher.WebViewActivity

object UrlLauncherApi {
    val codec: Any? = null
}

class UrlLauncherApiHandler(private val launcher: C1.b_2, private val kind: Int) : x3.a_2.MessageHandler {
    override fun onMessage(message: Any?, reply: MethodChannel.Result) {
        val args = message as? List<*> ?: emptyList<Any?>()
        val context = launcher.context
        when (kind) {
            0 -> reply.success(context.packageManager.resolveActivity(view(args), 0) != null)
            1, 2 -> {
                val activity = launcher.X_3
                    ?: return reply.error("NO_ACTIVITY", "Launching a URL requires a foreground activity.", null)
                // In-app opening here passes only the URL to the web view and never tries a custom
                // tab, unlike the plugin, which also hands over its JavaScript, DOM storage and
                // header options.
                val intent = if (kind == 1) view(args) else {
                    Intent(activity, WebViewActivity::class.java).putExtra("url", args.getOrNull(0) as String)
                }
                reply.success(
                    try {
                        activity.startActivity(intent)
                        true
                    } catch (e: ActivityNotFoundException) {
                        false
                    }
                )
            }
            3 -> reply.success(
                context.packageManager.queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
                    .isNotEmpty()
            )
            else -> {
                context.sendBroadcast(Intent(WebViewActivity.ACTION_CLOSE).setPackage(context.packageName))
                reply.success(null)
            }
        }
    }

    /** ACTION_VIEW for the URL, with the headers of the message's second place. */
    private fun view(args: List<*>): Intent {
        val headers = Bundle()
        (args.getOrNull(1) as? Map<*, *>)?.forEach { (key, value) -> headers.putString(key as String, value as String) }
        return Intent(Intent.ACTION_VIEW, Uri.parse(args.getOrNull(0) as String)).putExtra(Browser.EXTRA_HEADERS, headers)
    }
}
