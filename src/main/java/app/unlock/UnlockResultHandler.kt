/*
 * Maps the Flutter reply to an unlock request onto UnlockLaunchActivity. Results and most errors
 * finish it, while a "starting" error or a missing implementation retries with the same request id
 * and peer.
 */
package app.unlock

import app.daldaro.client.unlock.UnlockLaunchActivity
import io.flutter.plugin.common.MethodChannel

class UnlockResultHandler(
    private val activity: UnlockLaunchActivity,
    private val peer: String,
    private val requestId: Int,
) : MethodChannel.Result {
    override fun success(result: Any?) {
        val map = result as? Map<*, *>
        // A non-map result gives a null message, and open holds only when the value is a Boolean
        // true.
        activity.finishWithMessage(map?.get("message") as? String, map?.get("open") == true)
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        if (errorCode == "starting") {
            activity.retry(requestId, peer)
            return
        }
        activity.finishWithMessage(errorMessage, false)
    }

    override fun notImplemented() {
        activity.retry(requestId, peer)
    }
}
