package app.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import app.daldaro.client.FileShareActivity
import app.daldaro.client.MainActivity
import app.platform.MainEngineChannel
import app.platform.ShareFeedbackAction
import ui.ShowProgressRunnable

/** Hands the copied files and text to the running app, then closes the share activity. */
class ShareResultRunnable(
    private val handler: Handler,
    private val progress: ShowProgressRunnable,
    private val paths: ArrayList<String>,
    private val uris: ArrayList<Uri>,
    private val text: String,
    private val context: Context?,
    private val activity: FileShareActivity,
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        handler.removeCallbacks(progress)
        val sent = MainEngineChannel.invokeOnMainEngine(
            "app.daldaro/background", "filesShared", mapOf("paths" to paths, "text" to text),
            ShareFeedbackAction(context!!, 1) as (String?) -> Unit
        )
        // With no running engine the app is opened instead; the shared files are not kept.
        if (!sent) {
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        activity.finish()
    }
}
